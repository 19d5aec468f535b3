/*
 * Carries one row of imported expense data between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order: five
 * strings, three doubles, one int, the note string, then five flags written as ints. Any change to
 * one side needs the same change to the other, or every later field is read from the wrong slot.
 */
package com.velrevio.autoexpense.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class ImportEntity : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
         * up by name to rebuild instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImportEntity> =
            object : Parcelable.Creator<ImportEntity> {
                override fun createFromParcel(source: Parcel): ImportEntity =
                    ImportEntity(source)

                override fun newArray(size: Int): Array<ImportEntity?> =
                    arrayOfNulls(size)
            }
    }

    /**
     * String fields default to empty, so a fresh instance can be written without nulls.
     */
    var importName = ""
    var importDate = ""
    var importOdomter = ""
    var importType = ""
    var importCost = ""
    var note = ""
    var importAddFuel = 0.0
    var importRemaining = 0.0
    var importPrice = 0.0
    var importTank = 0
    var importNameFlag = false
    var importDateFlag = false
    var importOdomterFlag = false
    var importCostFlag = false
    var odomterUnknown = false
    constructor()
    constructor(source: Parcel) : this() {
        // Each string read is asserted non-null, so a parcel carrying a null string throws here.
        importName = source.readString()!!
        importDate = source.readString()!!
        importOdomter = source.readString()!!
        importType = source.readString()!!
        importCost = source.readString()!!
        importAddFuel = source.readDouble()
        importRemaining = source.readDouble()
        importPrice = source.readDouble()
        importTank = source.readInt()
        // note is read after the numeric fields to match its position in writeToParcel, not its
        // declaration order.
        note = source.readString()!!
        // Flags travel as ints. Only 1 reads back as true, and any other value gives false.
        importNameFlag = 1 == source.readInt()
        importDateFlag = 1 == source.readInt()
        importOdomterFlag = 1 == source.readInt()
        importCostFlag = 1 == source.readInt()
        odomterUnknown = 1 == source.readInt()
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(importName)
        dest.writeString(importDate)
        dest.writeString(importOdomter)
        dest.writeString(importType)
        dest.writeString(importCost)
        dest.writeDouble(importAddFuel)
        dest.writeDouble(importRemaining)
        dest.writeDouble(importPrice)
        dest.writeInt(importTank)
        dest.writeString(note)
        dest.writeInt((if (importNameFlag) 1 else 0))
        dest.writeInt((if (importDateFlag) 1 else 0))
        dest.writeInt((if (importOdomterFlag) 1 else 0))
        dest.writeInt((if (importCostFlag) 1 else 0))
        dest.writeInt((if (odomterUnknown) 1 else 0))
    }
}
