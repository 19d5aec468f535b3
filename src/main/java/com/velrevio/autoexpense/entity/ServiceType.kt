package com.velrevio.autoexpense.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/** service类型
 */
class ServiceType() : Parcelable {
    /**INTEGER  */
    var ZCURRENTODOMETERUNIT: Int = 0

    /**INTEGER  */
    var ZDISPLAYORDER: Int = 0

    /**INTEGER  */
    var ZMONTHINTERVAL: Int = 0

    /**INTEGER  */
    var ZODOMETERINTERVAL: Int = 0

    /** TIMESTAMP  */
    var ZCREATEDATE: Double? = null
    var ZTYPENAME: String? = null

    /**
     * The four Int fields are read in the same order they are written; swapping two of them would
     * silently exchange their values after a round trip.
     */
    constructor(source: Parcel) : this() {
        ZCURRENTODOMETERUNIT = source.readInt()
        ZDISPLAYORDER = source.readInt()
        ZMONTHINTERVAL = source.readInt()
        ZODOMETERINTERVAL = source.readInt()
        // Paired with writeValue, so a missing create date stays null rather than becoming 0.0.
        ZCREATEDATE = source.readValue(Double::class.java.classLoader) as Double?
        ZTYPENAME = source.readString()
    }

    /**
     * Order here defines the parcel layout: unit, display order, month interval, odometer
     * interval, date, name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ZCURRENTODOMETERUNIT)
        dest.writeInt(ZDISPLAYORDER)
        dest.writeInt(ZMONTHINTERVAL)
        dest.writeInt(ZODOMETERINTERVAL)
        dest.writeValue(ZCREATEDATE)
        dest.writeString(ZTYPENAME)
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
