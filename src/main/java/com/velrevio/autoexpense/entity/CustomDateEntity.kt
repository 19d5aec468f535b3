/*
 * Holds a named date option with its type, item kind and selection.
 */
package com.velrevio.autoexpense.entity

class CustomDateEntity(
    var dateName: String,
    var dateType: String,
    var itemType: Int,
    var selectItem: Int
) {
}
