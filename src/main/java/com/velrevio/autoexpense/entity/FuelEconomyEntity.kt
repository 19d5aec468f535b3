/*
 * Mutable holder pairing a key and a date with fuel-economy and costKm values.
 */
package com.velrevio.autoexpense.entity

class FuelEconomyEntity {
    var zPk = 0
    var zDate: Long = 0
    var fuelEcomomy = 0.0
    var costKm = 0.0
}
