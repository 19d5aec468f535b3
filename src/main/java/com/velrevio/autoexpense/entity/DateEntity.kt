/*
 * Carries a date string, a type code and a visibility flag.
 */
package com.velrevio.autoexpense.entity

class DateEntity {
    /**
     * Unset after the no-argument constructor, so reading it before assignment throws.
     */
    lateinit var dateString: String
    var isShow = true
    var dateType = 0

    constructor() {}
    constructor(dateString: String, dateType: Int) {
        this.dateString = dateString
        this.dateType = dateType
    }
}
