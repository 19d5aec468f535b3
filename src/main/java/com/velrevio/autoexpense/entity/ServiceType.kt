/*
 * Describes one service category: a month interval, an odometer interval, the odometer unit, a
 * display order, a creation timestamp and a name. It travels between Android components as a
 * Parcelable. writeToParcel writes the four Int fields, then the nullable timestamp, then the
 * name, and the Parcel constructor reads them back in that same order. CREATOR is what the
 * platform calls to rebuild instances.
 */
package com.velrevio.autoexpense.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/** service类型
 */
class ServiceType() : Parcelable {
    /**INTEGER  */
    var zCURRENTODOMETERUNIT: Int = 0

    /**INTEGER  */
    var zDISPLAYORDER: Int = 0

    /**INTEGER  */
    var zMONTHINTERVAL: Int = 0

    /**INTEGER  */
    var zODOMETERINTERVAL: Int = 0

    /** TIMESTAMP  */
    var zCREATEDATE: Double? = null
    var zTYPENAME: String? = null

    constructor(source: Parcel) : this() {
        zCURRENTODOMETERUNIT = source.readInt()
        zDISPLAYORDER = source.readInt()
        zMONTHINTERVAL = source.readInt()
        zODOMETERINTERVAL = source.readInt()
        // readValue returns null when null was written, so the date keeps its Double? type through
        // the parcel.
        zCREATEDATE = source.readValue(Double::class.java.classLoader) as Double?
        zTYPENAME = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(zCURRENTODOMETERUNIT)
        dest.writeInt(zDISPLAYORDER)
        dest.writeInt(zMONTHINTERVAL)
        dest.writeInt(zODOMETERINTERVAL)
        dest.writeValue(zCREATEDATE)
        dest.writeString(zTYPENAME)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceType> = object : Parcelable.Creator<ServiceType> {
            override fun createFromParcel(source: Parcel): ServiceType {
                return ServiceType(source)
            }

            override fun newArray(size: Int): Array<ServiceType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
