package com.velrevio.autoexpense.entity

/**
 * All fields are nullable, so an unset key reads as null.
 */
class Z_PRIMARYKEY {
    var Z_ENT: Int? = null

    var Z_NAME: String? = null

    var Z_SUPER: Int? = null

    var Z_MAX: Long? = null
}
