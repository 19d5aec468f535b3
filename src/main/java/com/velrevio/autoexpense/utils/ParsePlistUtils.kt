/*
 * Reads and writes property lists shaped like keyed archives, with the placeholder "$null" at
 * index 0 of the root's "$objects" array and the stored value at index 1. Each getter parses the
 * bytes, takes that index-1 entry and casts it to the type it expects, so any other shape throws.
 * Each putter builds the same four-key root around one value and serializes it as XML plist bytes,
 * which the matching getter can parse back.
 */
package com.velrevio.autoexpense.utils

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.dd.plist.NSObject
import com.dd.plist.NSString
import com.dd.plist.PropertyListParser

class ParsePlistUtils {
    private fun getPlistData(data: ByteArray): NSObject {
        val rootDict = PropertyListParser.parse(data) as NSDictionary
        // A missing "$objects" key, a non-dictionary root or a non-array entry all fail the cast
        // and throw.
        val objectsArray = rootDict.get("\$objects") as NSArray
        return objectsArray.objectAtIndex(1)

    }

    fun getPlistString(data: ByteArray): String {
        return (getPlistData(data) as NSString).toString()
    }

    fun getPlistDicString(data: ByteArray): String {
        val string = getPlistData(data) as NSDictionary
        // Only the first key allKeys() lists is read; an empty dictionary throws.
        return (string[string.allKeys()[0]] as NSString).toString()
    }

    fun getPlistNum(data: ByteArray): String {
        return (getPlistData(data) as NSNumber).toString()
    }

    fun getPlistDicNum(data: ByteArray): String {
        val number = getPlistData(data) as NSDictionary
        return (number[number.allKeys()[0]] as NSNumber).toString()
    }


    fun putPlistNum(data: String?): ByteArray? {
        if (data != null) {
            val root = NSDictionary()

            val version = NSNumber("100000")
            val objects = NSArray(2)
            objects.setValue(0, "\$null")
            // Int is tried first, so "42" is stored as an integer and "42.5" or values beyond Int
            // range as reals; text that neither parses throws NumberFormatException.
            try {
                objects.setValue(1, data.toInt())
            } catch (e: Exception) {
                objects.setValue(1, data.toDouble())
            }

            val archiver = NSString("NSKeyedArchiver")
            val top = NSDictionary()

            root.put("\$version", version)
            root.put("\$objects", objects)
            root.put("\$archiver", archiver)
            root.put("\$top", top)

            return root.toXMLPropertyList().toByteArray()
        } else {
            return null
        }
    }

    fun putPlistString(data: String): ByteArray {
        val root = NSDictionary()

        val version = NSNumber("100000")
        val objects = NSArray(2)
        objects.setValue(0, "\$null")
        objects.setValue(1, data)

        val archiver = NSString("NSKeyedArchiver")
        val top = NSDictionary()

        root.put("\$version", version)
        root.put("\$objects", objects)
        root.put("\$archiver", archiver)
        root.put("\$top", top)
        return root.toXMLPropertyList().toByteArray()
    }

    fun putPlistBol(data: Boolean): ByteArray {
        val root = NSDictionary()

        val version = NSNumber("100000")
        val objects = NSArray(2)
        objects.setValue(0, "\$null")
        objects.setValue(1, data)

        val archiver = NSString("NSKeyedArchiver")
        val top = NSDictionary()

        root.put("\$version", version)
        root.put("\$objects", objects)
        root.put("\$archiver", archiver)
        root.put("\$top", top)
        return root.toXMLPropertyList().toByteArray()
    }

    fun putPlistDicDate(data: Long): ByteArray {
        //plist格式
        val root = NSDictionary()

        val version = NSNumber("100000")
        val objects = NSArray(3)

        val date = NSDictionary()
        // This dictionary's only key is NS.time, so getPlistDicNum reads the number back.
        date.put("NS.time", NSNumber(data))

        val dateClass = NSDictionary()
        val className = NSString("NSDate")
        val classes = NSArray(2)
        classes.setValue(0, "NSDate")
        classes.setValue(1, "NSObject")
        dateClass.put("\$classname", className)
        dateClass.put("\$classes", classes)

        objects.setValue(0, "\$null")
        objects.setValue(1, date)
        // Index 2 holds the class description naming NSDate and NSObject.
        objects.setValue(2, dateClass)


        val archiver = NSString("NSKeyedArchiver")
        val top = NSDictionary()

        root.put("\$version", version)
        root.put("\$objects", objects)
        root.put("\$archiver", archiver)
        root.put("\$top", top)
        return root.toXMLPropertyList().toByteArray()
    }


}
