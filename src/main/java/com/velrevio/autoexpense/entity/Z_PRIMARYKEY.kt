/*
 * Mutable record of four nullable fields, each null until assigned.
 */
package com.velrevio.autoexpense.entity

class Z_PRIMARYKEY {
    var z_ENT: Int? = null

    var z_NAME: String? = null

    var z_SUPER: Int? = null

    var z_MAX: Long? = null
}
