package com.velrevio.autoexpense.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**other类型
 */
class OtherType() : Parcelable {
    /**INTEGER */
    var ZDISPLAYORDER: Int = 0

    /**INTEGER  */
    var ZICONINDEX: Int = 0

    /** TIMESTAMP */
    var ZCREATEDATE: Double? = null
    var ZICONNAME: String? = null
    var ZTYPENAME: String? = null


    /**
     * Fields are read in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field must change both methods together.
     */
    constructor(source: Parcel) : this() {
        ZDISPLAYORDER = source.readInt()
        ZICONINDEX = source.readInt()
        // readValue restores a null date as null, which readDouble could not; the tagged value is
        // written by writeValue below.
        ZCREATEDATE = source.readValue(Double::class.java.classLoader) as Double?
        ZICONNAME = source.readString()
        ZTYPENAME = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ZDISPLAYORDER)
        dest.writeInt(ZICONINDEX)
        // writeValue records a type tag, so a null ZCREATEDATE survives the round trip instead of
        // failing on unboxing.
        dest.writeValue(ZCREATEDATE)
        dest.writeString(ZICONNAME)
        dest.writeString(ZTYPENAME)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtherType> = object : Parcelable.Creator<OtherType> {
            override fun createFromParcel(source: Parcel): OtherType {
                return OtherType(source)
            }

            override fun newArray(size: Int): Array<OtherType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
