/*
 * Computes fuel or energy economy and cost per distance unit for one vehicle from its refuelling
 * records, and leaves the results in public lists for callers to read. Each public overload
 * reloads the records through queryZTB_FUEL, optionally keeps only the last logNum records or a
 * date range, and rebuilds historyFuelList as one fuel lot per record. It then walks consecutive
 * records: getNextFuel or getNextEnergy picks the end of each interval and sets addFuel, the
 * amount consumed goes into zfuelcharge, and getFuelCost prices that amount by draining the oldest
 * lots first. All working values are instance fields shared between these methods, so each call
 * overwrites the previous results and calls on one instance must not overlap.
 */
package com.velrevio.autoexpense.autoutils

import com.velrevio.autoexpense.entity.FuelEconomyEntity
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime

/**
 * Holds the database helper and the vehicle whose records are read by its z_PK. The settings
 * supply the odometer and fuel units for the SystemUtil conversions. zfueleconomyunit is passed
 * unchanged to SystemUtil.getFueleconomy or getEnergyeconomy.
 */
class FuelEcomomyUtils(var mySqliteOpenHelper: MySqliteOpenHelper,
                       var ztB_AUTO: ZTB_AUTO, var ztB_SETTINGS: ZTB_SETTINGS, var zfueleconomyunit: Int) {

    /**
     * Remaining quantity of each record's purchase, index-aligned with ztB_FUELList so getFuelCost
     * can price lot i at ztB_FUELList[i].zFUELPRICE; a lot of 0.0 counts as used up and is
     * skipped.
     */
    private lateinit var historyFuelList: ArrayList<Double>
    /**
     * Cost per distance unit, one entry per evaluated interval; skipped intervals add nothing, so
     * positions here do not line up with record indices.
     */
    lateinit var costKmList: ArrayList<Double>
    /** 油费  */
    private var fuelCost = 0.0
    /** 加油量  */
    private var addFuel = 0.0
    /**
     * Tank capacity. For fuel it is zREL_OILVOLUME, stored like zREL_ZFUELCHARGE; for energy it
     * is parsed from a plist attribute.
     */
    private var OILVOLUME = 0.0

    /**
     * Amount consumed over the current interval; getFuelCost subtracts from it as it drains lots,
     * so it holds the full consumption only until getFuelCost runs.
     */
    private var zfuelcharge = 0.0
    /**
     * Working record list for the current call; every loop indexes it and historyFuelList with the
     * same i, so both must have the same length.
     */
    private lateinit var ztB_FUELList: ArrayList<ZTB_FUEL>

    /**
     * Result entities holding economy, cost per distance and the start record's date. Intervals
     * with a negative economy or cost are left out, except in the fuel count overload, which also
     * sets zPk.
     */
    lateinit var fuelEntityList: ArrayList<FuelEconomyEntity>

    /**
     * Dates of the selected records, filled only by the two count overloads; reading it before one
     * of them has run throws UninitializedPropertyAccessException, as does reading any lateinit
     * list before its first assignment.
     */
    lateinit var zDateList: ArrayList<Long>

    /**
     * Economy of each evaluated interval, added before the cost step; it is 0.0 when the odometer
     * did not change, and -1.0 in the all-records fuel overload when no end record exists.
     */
    lateinit var zFuelEconomyList: ArrayList<Double>


    /**
     * 获取所有油耗
     */
    fun getFuelEconomy() {
        // The full-tank volume is read again on every call, so a changed vehicle volume takes
        // effect on the next call.
        OILVOLUME = ztB_AUTO.zREL_OILVOLUME
        // Fresh lists on every call, so results never accumulate across calls.
        historyFuelList = arrayListOf()
        costKmList = arrayListOf()
        zFuelEconomyList = arrayListOf()
        fuelEntityList = arrayListOf()
        // ZODOMETER is passed to the query, and distances below are end odometer minus start
        // odometer, so list order is treated as travel order.
        ztB_FUELList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 1)
        // Lots must exist before the loop because getFuelCost and the reset branch read and write
        // them by index.
        inithistoryFuelList(0)

        // With fewer than two records there is no interval, so every result list stays empty.
        if (ztB_FUELList.size > 1) {
            // Each i is the start of an interval; the last record can only be an end point.
            for (i in 0..(ztB_FUELList.size - 2)) {
                // A reset flag on the following record breaks the chain, so no interval is
                // measured from i and nothing is added to any list for it.
                if (ztB_FUELList[i + 1].zRESET == 1) {
                    continue//跳过本次循环
                }
                // The start record needs a known remaining level to tell how much was in the tank
                // after its fill.
                if (ztB_FUELList[i].zREMAININGUNKNOWN == 1) {
                    continue//跳过本次循环
                }
                fuelCost = 0.0
                var resetOil = 0.0
                val ztbfuel = ztB_FUELList[i]
                // resetOil is the level right after this fill: the tank volume when the tank was
                // filled, otherwise the remaining level plus the amount added.
                if (ztbfuel.zTANKSTATUS == 1) {
                    resetOil = ztB_AUTO.zREL_OILVOLUME
                } else {
                    if (ztbfuel.zREMAININGUNKNOWN != 1) {
                        resetOil = ztbfuel.zRELREMAINING + ztbfuel.zREL_ZFUELCHARGE
                    }
                }
                // Finds the interval end and sets addFuel to the sum charged at in-between records
                // whose level is unknown; addFuel must be read before getNextFuel is called again.
                val ztbFuel = getNextFuel(i, ztB_FUELList)
                if (ztbFuel != null) {
                    var nextOil = 0.0
                    // nextOil is the level just before the end record's fill: for a full-tank end
                    // it is volume minus that fill minus addFuel, otherwise the recorded remaining
                    // level.
                    if (ztbFuel.zTANKSTATUS == 1) {
                        nextOil = ztB_AUTO.zREL_OILVOLUME - ztbFuel.zREL_ZFUELCHARGE - addFuel
                    } else {
                        if (ztbFuel.zREMAININGUNKNOWN != 1) {
                            nextOil = ztbFuel.zRELREMAINING
                        }
                    }
                    // Example: volume 50, start filled to full so resetOil is 50; an adjacent
                    // full-tank end with charge 30 gives nextOil 20 and zfuelcharge 30.
                    zfuelcharge = resetOil - nextOil
                    // When records lie between start and end, addFuel is added to the start level.
                    // Example: volume 50, start full, one skipped record charged 10, full-tank end
                    // charged 25 gives nextOil 15 and zfuelcharge 50 + 10 - 15 = 45. indexOf
                    // matches by equals and returns the first match.
                    if (ztB_FUELList.indexOf(ztbfuel) + 1 != ztB_FUELList.indexOf(ztbFuel))
                        zfuelcharge = resetOil + addFuel - nextOil
                    // Distance over the interval, in the settings odometer unit.
                    val zmiles = ztbFuel.zODOMETER - ztbfuel.zODOMETER //里程
                    // Only the value passed to the economy call is converted between the settings
                    // fuel unit and the end record's unit; zfuelcharge itself is not converted and
                    // is what getFuelCost drains.
                    val fuelcharge = SystemUtil.conversionVolumeUnit(ztB_SETTINGS.zFUELUNIT, ztbFuel.zCURRENTFUELUNIT, zfuelcharge)
                    var fuelEcomomy = 0.0
                    // A zero distance skips the call and leaves the economy at 0.0; the result
                    // comes back as a string and is parsed.
                    if (zmiles != 0.0)
                        fuelEcomomy = SystemUtil.getFueleconomy(zfueleconomyunit, ztB_SETTINGS.zODOMETERUNIT, ztB_SETTINGS.zFUELUNIT, fuelcharge.toString(), zmiles.toString())
                            .toDouble()
                    /** 每公里费用  */
                    var costKm = 0.0
                    // Added before the cost step, so an interval dropped later by the negative
                    // check still has an entry here.
                    zFuelEconomyList.add(fuelEcomomy)
                    // For a reset start that is not the first record, the cost is split between
                    // the previous record's price and this record's price, and the lots are
                    // rebuilt instead of drained.
                    if (ztbfuel.zRESET == 1) {//如果是满加并且上次油耗没结束
                        if (i != 0) {
                            if (ztbfuel.zREMAININGUNKNOWN != 1) {
                                if (ztbfuel.zTANKSTATUS == 1) {
                                    // Example: volume 50, this charge 20, previous price 1.5, this
                                    // price 1.6, zfuelcharge 40: ztbfuelcharge is 30, so the cost
                                    // is 30 * 1.5 + 10 * 1.6 = 61.
                                    val ztbfuelcharge = OILVOLUME - ztbfuel.zREL_ZFUELCHARGE//满油加油量
                                    fuelCost = ztbfuelcharge * ztB_FUELList[i - 1].zFUELPRICE
                                    fuelCost += (zfuelcharge - ztbfuelcharge) * ztbfuel.zFUELPRICE
                                } else {
                                    // Without a full tank the split point is the remaining level:
                                    // remaining 15 at previous price, the rest of zfuelcharge at
                                    // this price.
                                    fuelCost = ztbfuel.zRELREMAINING * ztB_FUELList[i - 1].zFUELPRICE
                                    fuelCost += (zfuelcharge - ztbfuel.zRELREMAINING) * ztbfuel.zFUELPRICE
                                }
                                // Both branches zero every earlier lot; the kept amount goes to
                                // lot i when more was consumed than the remaining level, otherwise
                                // to lot i - 1.
                                if (zfuelcharge > ztbfuel.zRELREMAINING) {
                                    for (index in 0..(i - 1)) {
                                        if (historyFuelList[index] > 0) {
                                            historyFuelList[index] = 0.0
                                        }
                                    }
                                    // The expression reduces to zRELREMAINING, e.g. 40 - (40 - 15)
                                    // = 15.
                                    historyFuelList[i] = zfuelcharge - (zfuelcharge - ztbfuel.zRELREMAINING)
                                } else {
                                    for (index in 0..(i - 1)) {
                                        if (historyFuelList[index] > 0) {
                                            historyFuelList[index] = 0.0
                                        }
                                    }
                                    // Example: remaining 30 and consumed 20 leave 10 in the
                                    // previous lot.
                                    historyFuelList[i - 1] = ztbfuel.zRELREMAINING - zfuelcharge
                                }
                            } else {
                                fuelCost = 0.0
                            }
                        } else {
                            // The first record has no previous price to split with, so it is
                            // drained normally.
                            getFuelCost()
                        }
                    } else {
                        // Normal case: fuelCost, reset to 0.0 at the top of the loop, collects the
                        // price of the lots drained oldest first.
                        getFuelCost()
                    }
                    // Cost per distance unit; a zero distance leaves it 0.0 and avoids dividing by
                    // zero.
                    if (zmiles != 0.0)
                        costKm = fuelCost / zmiles
                    costKmList.add(costKm)
                    // Negative values stay in both lists but produce no entity.
                    if (fuelEcomomy.toDouble()<0.0||costKm<0.0){
                        continue
                    }
                    val fuelEconomyEntity = FuelEconomyEntity()
                    fuelEconomyEntity.fuelEcomomy = fuelEcomomy.toDouble()
                    fuelEconomyEntity.costKm = costKm
                    // zDATE!! throws if the start record has no date; the entity is dated by the
                    // start of the interval.
                    fuelEconomyEntity.zDate = StorageTime.getTime(ztbfuel.zDATE!!.toDouble())
                    fuelEntityList.add(fuelEconomyEntity)
                } else {
                    // No later record has a known level or a full tank; the -1.0 placeholders keep
                    // the two lists in step with each other.
                    LogUtils.d(this.javaClass.name, "存在特殊值")
                    zFuelEconomyList.add(-1.0)
                    costKmList.add(-1.0)
                }
            }
        }
    }

    /**
     * Builds one lot per record from index onward: the first lot is the tank content after its
     * fill (tank volume if full, remaining plus charge if the level is known, else only the
     * charge), and each later lot is that record's charge.
     */
    private fun inithistoryFuelList(index: Int) {
        for (i in index..(ztB_FUELList.size - 1)) {
            val ztbfuel = ztB_FUELList[i]
            if (i == index) {
                if (ztbfuel.zREMAININGUNKNOWN != 1) {
                    if (ztbfuel.zTANKSTATUS == 1) {
                        historyFuelList.add(OILVOLUME)
                    } else {
                        historyFuelList.add(ztbfuel.zRELREMAINING + ztbfuel.zREL_ZFUELCHARGE)
                    }
                } else {
                    historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
                }
            } else {
                historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
            }
        }
    }

    /**
     * 获取所有指定数量的油耗
     */
    fun getFuelEconomy(logNum: Int) {
        // Same calculation as the all-records overload on the last logNum records; unlike it, a
        // missing end record adds nothing, negative results still become entities, and each entity
        // gets zPk.
        OILVOLUME = ztB_AUTO.zREL_OILVOLUME
        historyFuelList = arrayListOf()
        costKmList = arrayListOf()
        zFuelEconomyList = arrayListOf()
        fuelEntityList = arrayListOf()
        ztB_FUELList = arrayListOf()
        zDateList = arrayListOf()
        val queryZTB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 1)
        // A logNum at or above the record count keeps every record; a logNum of zero or less keeps
        // none.
        if (logNum >= queryZTB_FUEL.size) {
            ztB_FUELList.addAll(queryZTB_FUEL)
            queryZTB_FUEL.forEach {
                zDateList.add(StorageTime.getTime(it.zDATE!!.toDouble()))
            }
        } else {
            // Start index of the tail; e.g. 10 records and logNum 3 copy indices 7, 8 and 9.
            var int = queryZTB_FUEL.size - logNum
            for (i in 0..(logNum - 1)) {
                ztB_FUELList.add(queryZTB_FUEL[int])
                zDateList.add(StorageTime.getTime(queryZTB_FUEL[int].zDATE!!.toDouble()))
                int += 1
            }
        }
        // Same lot rules as inithistoryFuelList, applied to the trimmed list so lot indices match;
        // fuel bought before the first kept record is in no lot.
        for (i in 0..(ztB_FUELList.size - 1)) {
            val ztbfuel = ztB_FUELList[i]
            if (i == 0) {
                if (ztbfuel.zREMAININGUNKNOWN != 1) {
                    if (ztbfuel.zTANKSTATUS == 1) {
                        historyFuelList.add(OILVOLUME)
                    } else {
                        historyFuelList.add(ztbfuel.zRELREMAINING + ztbfuel.zREL_ZFUELCHARGE)
                    }
                } else {
                    historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
                }
            } else {
                historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
            }
        }
        // From here the interval loop matches the all-records overload step for step, up to the
        // entity step.
        if (ztB_FUELList.size > 1) {
            for (i in 0..(ztB_FUELList.size - 2)) {
                if (ztB_FUELList[i + 1].zRESET == 1) {
                    continue//跳过本次循环
                }
                if (ztB_FUELList[i].zREMAININGUNKNOWN == 1) {
                    continue//跳过本次循环
                }
                fuelCost = 0.0
                var resetOil = 0.0
                val ztbfuel = ztB_FUELList[i]
                if (ztbfuel.zTANKSTATUS == 1) {
                    resetOil = ztB_AUTO.zREL_OILVOLUME
                } else {
                    if (ztbfuel.zREMAININGUNKNOWN != 1) {
                        resetOil = ztbfuel.zRELREMAINING + ztbfuel.zREL_ZFUELCHARGE
                    }
                }
                val ztbFuel = getNextFuel(i, ztB_FUELList)
                // When no end record is found, nothing is added to any list.
                if (ztbFuel != null) {
                    var nextOil = 0.0
                    if (ztbFuel.zTANKSTATUS == 1) {
                        nextOil = ztB_AUTO.zREL_OILVOLUME - ztbFuel.zREL_ZFUELCHARGE - addFuel
                    } else {
                        if (ztbFuel.zREMAININGUNKNOWN != 1) {
                            nextOil = ztbFuel.zRELREMAINING
                        }
                    }
                    zfuelcharge = resetOil - nextOil
                    if (ztB_FUELList.indexOf(ztbfuel) + 1 != ztB_FUELList.indexOf(ztbFuel))
                        zfuelcharge = resetOil + addFuel - nextOil
                    val zmiles = ztbFuel.zODOMETER - ztbfuel.zODOMETER //里程
                    val fuelcharge = SystemUtil.conversionVolumeUnit(ztB_SETTINGS.zFUELUNIT, ztbFuel.zCURRENTFUELUNIT, zfuelcharge)
                    var fuelEcomomy = 0.0
                    if (zmiles != 0.0)
                        fuelEcomomy = SystemUtil.getFueleconomy(zfueleconomyunit, ztB_SETTINGS.zODOMETERUNIT, ztB_SETTINGS.zFUELUNIT, fuelcharge.toString(), zmiles.toString())
                            .toDouble()
                    /** 每公里费用  */
                    var costKm = 0.0
                    zFuelEconomyList.add(fuelEcomomy)
                    if (ztbfuel.zRESET == 1) {//如果是满加并且上次油耗没结束
                        if (i != 0) {
                            if (ztbfuel.zREMAININGUNKNOWN != 1) {
                                if (ztbfuel.zTANKSTATUS == 1) {
                                    val ztbfuelcharge = OILVOLUME - ztbfuel.zREL_ZFUELCHARGE//满油加油量
                                    fuelCost = ztbfuelcharge * ztB_FUELList[i - 1].zFUELPRICE
                                    fuelCost += (zfuelcharge - ztbfuelcharge) * ztbfuel.zFUELPRICE
                                } else {
                                    fuelCost = ztbfuel.zRELREMAINING * ztB_FUELList[i - 1].zFUELPRICE
                                    fuelCost += (zfuelcharge - ztbfuel.zRELREMAINING) * ztbfuel.zFUELPRICE
                                }
                                if (zfuelcharge > ztbfuel.zRELREMAINING) {
                                    for (index in 0..(i - 1)) {
                                        if (historyFuelList[index] > 0) {
                                            historyFuelList[index] = 0.0
                                        }
                                    }
                                    historyFuelList[i] = zfuelcharge - (zfuelcharge - ztbfuel.zRELREMAINING)
                                } else {
                                    for (index in 0..(i - 1)) {
                                        if (historyFuelList[index] > 0) {
                                            historyFuelList[index] = 0.0
                                        }
                                    }
                                    historyFuelList[i - 1] = ztbfuel.zRELREMAINING - zfuelcharge
                                }
                            } else {
                                fuelCost = 0.0
                            }
                        } else {
                            getFuelCost()
                        }
                    } else {
                        getFuelCost()
                    }
                    if (zmiles != 0.0)
                        costKm = fuelCost / zmiles

                    costKmList.add(costKm)
                    // There is no negative check here, so negative economy or cost values reach
                    // fuelEntityList.
                    val fuelEconomyEntity = FuelEconomyEntity()
                    fuelEconomyEntity.fuelEcomomy = fuelEcomomy.toDouble()
                    fuelEconomyEntity.costKm = costKm
                    fuelEconomyEntity.zDate = StorageTime.getTime(ztbfuel.zDATE!!.toDouble())
                    // zPk ties each entity back to the start record of its interval.
                    fuelEconomyEntity.zPk = ztbfuel.z_PK
                    fuelEntityList.add(fuelEconomyEntity)
                }
            }
        }
    }

    /**
     * 获取所有指定时间段油耗
     */
    fun getFuelEconomy(startTime: Long, endTime: Long) {
        // Same calculation limited to records whose date lies in the inclusive range
        // startTime..endTime.
        OILVOLUME = ztB_AUTO.zREL_OILVOLUME
        historyFuelList = arrayListOf()
        costKmList = arrayListOf()
        zFuelEconomyList = arrayListOf()
        fuelEntityList = arrayListOf()
        val queryZTB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 1)
        // The filter keeps the query order; zDATE!! throws on a record without a date, and the as
        // cast throws ClassCastException if the filter result is not an ArrayList.
        ztB_FUELList =
                queryZTB_FUEL.filter {
                    startTime <= StorageTime.getTime(it.zDATE!!)
                            &&
                            StorageTime.getTime(it.zDATE!!) <= endTime
                } as ArrayList<ZTB_FUEL>
        // Lots start from the first record in range, so purchases before the range are never
        // priced.
        for (i in 0..(ztB_FUELList.size - 1)) {
            val ztbfuel = ztB_FUELList[i]
            if (i == 0) {
                if (ztbfuel.zREMAININGUNKNOWN != 1) {
                    if (ztbfuel.zTANKSTATUS == 1) {
                        historyFuelList.add(OILVOLUME)
                    } else {
                        historyFuelList.add(ztbfuel.zRELREMAINING + ztbfuel.zREL_ZFUELCHARGE)
                    }
                } else {
                    historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
                }
            } else {
                historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
            }
        }
        // Same interval loop as the all-records overload, except that a missing end record adds
        // nothing.
        if (ztB_FUELList.size > 1) {
            for (i in 0..(ztB_FUELList.size - 2)) {
                if (ztB_FUELList[i + 1].zRESET == 1) {
                    continue//跳过本次循环
                }
                if (ztB_FUELList[i].zREMAININGUNKNOWN == 1) {
                    continue//跳过本次循环
                }
                fuelCost = 0.0
                var resetOil = 0.0
                val ztbfuel = ztB_FUELList[i]
                if (ztbfuel.zTANKSTATUS == 1) {
                    resetOil = ztB_AUTO.zREL_OILVOLUME
                } else {
                    if (ztbfuel.zREMAININGUNKNOWN != 1) {
                        resetOil = ztbfuel.zRELREMAINING + ztbfuel.zREL_ZFUELCHARGE
                    }
                }
                val ztbFuel = getNextFuel(i, ztB_FUELList)
                if (ztbFuel != null) {
                    var nextOil = 0.0
                    if (ztbFuel.zTANKSTATUS == 1) {
                        nextOil = ztB_AUTO.zREL_OILVOLUME - ztbFuel.zREL_ZFUELCHARGE - addFuel
                    } else {
                        if (ztbFuel.zREMAININGUNKNOWN != 1) {
                            nextOil = ztbFuel.zRELREMAINING
                        }
                    }
                    zfuelcharge = resetOil - nextOil
                    if (ztB_FUELList.indexOf(ztbfuel) + 1 != ztB_FUELList.indexOf(ztbFuel))
                        zfuelcharge = resetOil + addFuel - nextOil
                    val zmiles = ztbFuel.zODOMETER - ztbfuel.zODOMETER //里程
                    val fuelcharge = SystemUtil.conversionVolumeUnit(ztB_SETTINGS.zFUELUNIT, ztbFuel.zCURRENTFUELUNIT, zfuelcharge)
                    var fuelEcomomy = 0.0
                    if (zmiles != 0.0)
                        fuelEcomomy = SystemUtil.getFueleconomy(zfueleconomyunit, ztB_SETTINGS.zODOMETERUNIT, ztB_SETTINGS.zFUELUNIT, fuelcharge.toString(), zmiles.toString())
                            .toDouble()
                    /** 每公里费用  */
                    var costKm = 0.0
                    zFuelEconomyList.add(fuelEcomomy)
                    if (ztbfuel.zRESET == 1) {//如果是满加并且上次油耗没结束
                        if (i != 0) {
                            if (ztbfuel.zREMAININGUNKNOWN != 1) {
                                if (ztbfuel.zTANKSTATUS == 1) {
                                    val ztbfuelcharge = OILVOLUME - ztbfuel.zREL_ZFUELCHARGE//满油加油量
                                    fuelCost = ztbfuelcharge * ztB_FUELList[i - 1].zFUELPRICE
                                    fuelCost += (zfuelcharge - ztbfuelcharge) * ztbfuel.zFUELPRICE
                                } else {
                                    fuelCost = ztbfuel.zRELREMAINING * ztB_FUELList[i - 1].zFUELPRICE
                                    fuelCost += (zfuelcharge - ztbfuel.zRELREMAINING) * ztbfuel.zFUELPRICE
                                }
                                if (zfuelcharge > ztbfuel.zRELREMAINING) {
                                    for (index in 0..(i - 1)) {
                                        if (historyFuelList[index] > 0) {
                                            historyFuelList[index] = 0.0
                                        }
                                    }
                                    historyFuelList[i] = zfuelcharge - (zfuelcharge - ztbfuel.zRELREMAINING)
                                } else {
                                    for (index in 0..(i - 1)) {
                                        if (historyFuelList[index] > 0) {
                                            historyFuelList[index] = 0.0
                                        }
                                    }
                                    historyFuelList[i - 1] = ztbfuel.zRELREMAINING - zfuelcharge
                                }

                            } else {
                                fuelCost = 0.0
                            }
                        } else {
                            getFuelCost()
                        }
                    } else {
                        getFuelCost()
                    }
                    if (zmiles != 0.0)
                        costKm = fuelCost / zmiles

                    costKmList.add(costKm)
                    if (fuelEcomomy.toDouble()<0.0||costKm<0.0){
                        continue
                    }
                    val fuelEconomyEntity = FuelEconomyEntity()
                    fuelEconomyEntity.fuelEcomomy = fuelEcomomy.toDouble()
                    fuelEconomyEntity.costKm = costKm
                    fuelEconomyEntity.zDate = StorageTime.getTime(ztbfuel.zDATE!!.toDouble())
                    fuelEntityList.add(fuelEconomyEntity)
                }
            }
        }
    }

    /**
     * 获取下次油量
     */
    private fun getNextFuel(num: Int, ztB_FUELList: ArrayList<ZTB_FUEL>): ZTB_FUEL? {
        // Walks forward from num + 1 and returns the first record that is a full fill or has a
        // known level, summing into addFuel the charges of unknown-level records passed on the
        // way. It returns null when none remains, leaving addFuel at the sum of the trailing
        // unknown charges.
        addFuel = 0.0
        for (i in (num + 1)..(ztB_FUELList.size - 1)) {
            val ztbfuel = ztB_FUELList[i]
            if (ztbfuel.zTANKSTATUS == 1) {
                if (i == num + 1) {
                    addFuel = 0.0
                }
                return ztbfuel
            }
            // Example: after num come an unknown record charged 10, another charged 5, then a
            // known one; addFuel ends at 15 and the known record is returned.
            if (ztbfuel.zREMAININGUNKNOWN == 1) {
                addFuel += ztbfuel.zREL_ZFUELCHARGE
            } else {
                if (i == num + 1) {
                    addFuel = 0.0
                }
                return ztbfuel
            }
        }
        return null
    }

    /**
     * Drains zfuelcharge from the first non-empty lot, adding quantity times that record's price
     * to fuelCost; a short lot is emptied, zfuelcharge shrinks by it and the method recurses for
     * the next lot. If every lot is empty, nothing is added.
     */
    private fun getFuelCost() {
        val size = historyFuelList.size
        for (i in 0..(size - 1)) {
            if (historyFuelList[i] == 0.0) continue
            // Example: lots 20 and 30, prices 1.5 and 1.6, charge 25: the first lot gives 30 and
            // is emptied, the recursion takes 5 from the second for 8, total 38, lots left 0 and
            // 25.
            if (historyFuelList[i] - zfuelcharge >= 0) {
                fuelCost += zfuelcharge * ztB_FUELList[i].zFUELPRICE
                historyFuelList[i] = historyFuelList[i] - zfuelcharge
            } else {
                fuelCost += historyFuelList[i] * ztB_FUELList[i].zFUELPRICE
                zfuelcharge -= historyFuelList[i]
                historyFuelList[i] = 0.0//油位耗尽
                getFuelCost()//继续计算消耗
            }
            // Each call handles only the first non-empty lot; the recursion covers the rest.
            break
        }
    }

    /**
     * Drains zfuelcharge from the lots exactly like getFuelCost but leaves fuelCost untouched.
     */
    private fun useFuel() {
        val size = historyFuelList.size
        for (i in 0..(size - 1)) {
            if (historyFuelList[i] == 0.0) continue
            if (historyFuelList[i] - zfuelcharge >= 0) {
                historyFuelList[i] = historyFuelList[i] - zfuelcharge
            } else {
                zfuelcharge -= historyFuelList[i]
                historyFuelList[i] = 0.0//油位耗尽
                useFuel()//继续计算消耗
            }
            break
        }
    }

    /**
     * 电耗
     */
    fun getEnergyEconomy() {
        // Energy variant: capacity comes from the vehicle's zATTRIBUTE2 plist value, zRELREMAINING
        // is read as a percent of capacity, and the end point is always the next record.
        val util = ParsePlistUtils()
        // The !! throws if the vehicle has no zATTRIBUTE2 value.
        val zoilvolume = ztB_AUTO.zATTRIBUTE2!!
        OILVOLUME = (util.getPlistNum(zoilvolume).toDouble())

        historyFuelList = arrayListOf()
        costKmList = arrayListOf()
        zFuelEconomyList = arrayListOf()
        fuelEntityList = arrayListOf()
        ztB_FUELList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 1)
        for (i in 0..(ztB_FUELList.size - 1)) {
            val ztbfuel = ztB_FUELList[i]
            if (i == 0) {
                // toInt truncates, so any level from 100.0 up to below 101 counts as full and
                // starts the first lot at capacity; otherwise the first lot is only its charge.
                if (ztbfuel.zRELREMAINING.toInt() == 100) {
                    historyFuelList.add(OILVOLUME)
                } else {
                    historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
                }
            } else {
                historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
            }
        }
        // Unlike the fuel loops, records with an unknown level are not skipped and there is no
        // reset cost split; only a reset on the next record skips the interval.
        if (ztB_FUELList.size > 1) {
            for (i in 0..(ztB_FUELList.size - 2)) {
                if (ztB_FUELList[i + 1].zRESET == 1) {
                    continue//跳过本次循环
                }

                fuelCost = 0.0
                val ztbfuel = ztB_FUELList[i]
                val residueOil: Double
                // Start level from the percent: capacity 60 and remaining 40 give 60 * 40 / 100 =
                // 24.
                if (ztbfuel.zRELREMAINING.toInt() == 100) {
                    residueOil = OILVOLUME
                } else {
                    residueOil = SystemUtil.div(SystemUtil.mul(OILVOLUME.toString(), ztbfuel.zRELREMAINING.toString()), "100").toDouble()
                }

                // Inside the loop i + 1 is always a valid index, so a record is always returned
                // and addFuel is derived from it.
                val ztbFuel = getNextEnergy(i, ztB_FUELList)
                var zmiles = 0.0 //里程
                var nextOil = 0.0
                if (ztbFuel != null) {
                    // addFuel serves here as the level of the next record, i.e. the end level of
                    // the interval.
                    nextOil = addFuel
                    zmiles = ztbFuel.zODOMETER - ztbfuel.zODOMETER
                }
                // Example: start level 48; next record at 30 percent of 60 with charge 10 gives
                // addFuel 18 - 10 = 8, so 40 was consumed.
                zfuelcharge = residueOil - nextOil
                if (ztB_FUELList.indexOf(ztbfuel) + 1 != ztB_FUELList.indexOf(ztbFuel))
                    zfuelcharge = residueOil + addFuel - nextOil
                var fuelEcomomy = 0.0
                if (zmiles != 0.0)
                    // The amount is not converted between units here, unlike the fuel path.
                    fuelEcomomy = SystemUtil.getEnergyeconomy(zfueleconomyunit, ztB_SETTINGS.zODOMETERUNIT, zfuelcharge.toString(), zmiles.toString())
                        .toDouble()
                /** 每公里费用  */
                var costKm = 0.0
                zFuelEconomyList.add(fuelEcomomy)
                // Lots are always drained for the cost; the economy was computed first because
                // getFuelCost changes zfuelcharge.
                getFuelCost()
                if (zmiles != 0.0)
                    costKm = fuelCost / zmiles
                costKmList.add(costKm)
                if (fuelEcomomy < 0.0 || costKm < 0.0) {
                    continue
                }
                val fuelEconomyEntity = FuelEconomyEntity()
                fuelEconomyEntity.fuelEcomomy = fuelEcomomy
                fuelEconomyEntity.costKm = costKm
                fuelEconomyEntity.zDate = StorageTime.getTime(ztbfuel.zDATE!!.toDouble())
                fuelEntityList.add(fuelEconomyEntity)
            }
        }
    }

    /**
     * 电耗
     */
    fun getEnergyEconomy(startTime: Long, endTime: Long) {
        // Energy calculation on records whose date lies in the inclusive range startTime..endTime;
        // zDATE!! throws on a record without a date.
        val util = ParsePlistUtils()
        val zoilvolume = ztB_AUTO.zATTRIBUTE2!!
        OILVOLUME = (util.getPlistNum(zoilvolume).toDouble())

        historyFuelList = arrayListOf()
        costKmList = arrayListOf()
        zFuelEconomyList = arrayListOf()
        fuelEntityList = arrayListOf()
        val queryZTB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 1)
        ztB_FUELList =
                queryZTB_FUEL.filter {
                    startTime <= StorageTime.getTime(it.zDATE!!)
                            &&
                            StorageTime.getTime(it.zDATE!!) <= endTime
                } as ArrayList<ZTB_FUEL>
        // Lots start from the first record in range, so purchases before the range are never
        // priced.
        for (i in 0..(ztB_FUELList.size - 1)) {
            val ztbfuel = ztB_FUELList[i]
            if (i == 0) {
                if (ztbfuel.zRELREMAINING.toInt() == 100) {
                    historyFuelList.add(OILVOLUME)
                } else {
                    historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
                }
            } else {
                historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
            }
        }
        // Same interval loop as the all-records energy overload.
        if (ztB_FUELList.size > 1) {
            for (i in 0..(ztB_FUELList.size - 2)) {
                if (ztB_FUELList[i + 1].zRESET == 1) {
                    continue//跳过本次循环
                }

                fuelCost = 0.0
                val ztbfuel = ztB_FUELList[i]
                val residueOil: Double
                if (ztbfuel.zRELREMAINING.toInt() == 100) {
                    residueOil = OILVOLUME
                } else {
                    residueOil = SystemUtil.div(SystemUtil.mul(OILVOLUME.toString(), ztbfuel.zRELREMAINING.toString()), "100").toDouble()
                }

                val ztbFuel = getNextEnergy(i, ztB_FUELList)
                var zmiles = 0.0 //里程
                var nextOil = 0.0
                if (ztbFuel != null) {
                    nextOil = addFuel
                    zmiles = ztbFuel.zODOMETER - ztbfuel.zODOMETER
                }
                zfuelcharge = residueOil - nextOil
                if (ztB_FUELList.indexOf(ztbfuel) + 1 != ztB_FUELList.indexOf(ztbFuel))
                    zfuelcharge = residueOil + addFuel - nextOil
                var fuelEcomomy = 0.0
                if (zmiles != 0.0)
                    fuelEcomomy = SystemUtil.getEnergyeconomy(zfueleconomyunit, ztB_SETTINGS.zODOMETERUNIT, zfuelcharge.toString(), zmiles.toString())
                        .toDouble()
                /** 每公里费用  */
                var costKm = 0.0
                zFuelEconomyList.add(fuelEcomomy)
                getFuelCost()
                if (zmiles != 0.0)
                    costKm = fuelCost / zmiles
                costKmList.add(costKm)
                if (fuelEcomomy < 0.0 || costKm < 0.0) {
                    continue
                }
                val fuelEconomyEntity = FuelEconomyEntity()
                fuelEconomyEntity.fuelEcomomy = fuelEcomomy
                fuelEconomyEntity.costKm = costKm
                fuelEconomyEntity.zDate = StorageTime.getTime(ztbfuel.zDATE!!.toDouble())
                fuelEntityList.add(fuelEconomyEntity)
            }
        }
    }

    /**
     * 获取所有指定数量的电耗
     */
    fun getEnergyEconomy(logNum: Int) {
        // Energy calculation on the last logNum records; unlike the fuel count overload it drops
        // negative results and sets no zPk, but it fills zDateList the same way.
        val util = ParsePlistUtils()
        val zoilvolume = ztB_AUTO?.zATTRIBUTE2!!
        OILVOLUME = (util.getPlistNum(zoilvolume).toDouble())

        historyFuelList = arrayListOf()
        costKmList = arrayListOf()
        zFuelEconomyList = arrayListOf()
        fuelEntityList = arrayListOf()
        ztB_FUELList = arrayListOf()
        zDateList = arrayListOf()
        val queryZTB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 1)
        // A logNum at or above the record count keeps every record; a logNum of zero or less keeps
        // none.
        if (logNum >= queryZTB_FUEL.size) {
            ztB_FUELList.addAll(queryZTB_FUEL)
            queryZTB_FUEL.forEach {
                zDateList.add(StorageTime.getTime(it.zDATE!!.toDouble()))
            }
        } else {
            // Like the fuel count overload, this keeps the last logNum records in odometer order.
            val start = queryZTB_FUEL.size - logNum
            for (i in 0..(logNum - 1)) {
                ztB_FUELList.add(queryZTB_FUEL[start + i])
                zDateList.add(StorageTime.getTime(queryZTB_FUEL[start + i].zDATE!!.toDouble()))
            }
        }
        // Lots are built from the trimmed list so their indices match ztB_FUELList.
        for (i in 0..(ztB_FUELList.size - 1)) {
            val ztbfuel = ztB_FUELList[i]
            if (i == 0) {
                if (ztbfuel.zRELREMAINING.toInt() == 100) {
                    historyFuelList.add(OILVOLUME)
                } else {
                    historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
                }
            } else {
                historyFuelList.add(ztbfuel.zREL_ZFUELCHARGE)
            }
        }

        if (ztB_FUELList.size > 1) {
            for (i in 0..(ztB_FUELList.size - 2)) {
                if (ztB_FUELList[i + 1].zRESET == 1) {
                    continue//跳过本次循环
                }

                fuelCost = 0.0
                val ztbfuel = ztB_FUELList[i]
                val residueOil: Double
                if (ztbfuel.zRELREMAINING.toInt() == 100) {
                    residueOil = OILVOLUME
                } else {
                    residueOil = SystemUtil.div(SystemUtil.mul(OILVOLUME.toString(), ztbfuel.zRELREMAINING.toString()), "100").toDouble()
                }

                val ztbFuel = getNextEnergy(i, ztB_FUELList)
                var zmiles = 0.0 //里程
                var nextOil = 0.0
                if (ztbFuel != null) {
                    nextOil = addFuel
                    zmiles = ztbFuel.zODOMETER - ztbfuel.zODOMETER
                }
                zfuelcharge = residueOil - nextOil
                if (ztB_FUELList.indexOf(ztbfuel) + 1 != ztB_FUELList.indexOf(ztbFuel))
                    zfuelcharge = residueOil + addFuel - nextOil
                var fuelEcomomy = 0.0
                if (zmiles != 0.0)
                    fuelEcomomy = SystemUtil.getEnergyeconomy(zfueleconomyunit, ztB_SETTINGS.zODOMETERUNIT, zfuelcharge.toString(), zmiles.toString())
                        .toDouble()
                /** 每公里费用  */
                var costKm = 0.0
                zFuelEconomyList.add(fuelEcomomy)
                getFuelCost()
                if (zmiles != 0.0)
                    costKm = fuelCost / zmiles
                costKmList.add(costKm)
                if (fuelEcomomy < 0.0 || costKm < 0.0) {
                    continue
                }
                val fuelEconomyEntity = FuelEconomyEntity()
                fuelEconomyEntity.fuelEcomomy = fuelEcomomy
                fuelEconomyEntity.costKm = costKm
                fuelEconomyEntity.zDate = StorageTime.getTime(ztbfuel.zDATE!!.toDouble())
                fuelEntityList.add(fuelEconomyEntity)
            }
        }
    }

    /**
     * 获取下次电量
     */
    private fun getNextEnergy(num: Int, ztB_FUELList: ArrayList<ZTB_FUEL>): ZTB_FUEL? {
        // Looks only at record num + 1 and returns it, or returns null past the end with addFuel
        // 0.0. When its zATTRIBUTE plist value reads "true", addFuel is capacity times the
        // zATTRIBUTE1 percent over 100, with the percent 0 if zATTRIBUTE1 is absent; otherwise
        // addFuel is capacity times zRELREMAINING over 100 minus zREL_ZFUELCHARGE.
        addFuel = 0.0
        var percent: Double = 0.0
        var ztbfuel: ZTB_FUEL? = null
        if ((num + 1) <= (ztB_FUELList.size - 1)) {
            ztbfuel = ztB_FUELList[num + 1]
            if (ztbfuel.zATTRIBUTE != null) {
                val util = ParsePlistUtils()
                if (util.getPlistNum(ztbfuel.zATTRIBUTE!!).equals("true")) {
                    if (ztbfuel.zATTRIBUTE1 != null) {
                        percent = (ParsePlistUtils().getPlistNum(ztbfuel.zATTRIBUTE1!!).toDouble())
                    }
                    // Example: capacity 60 and percent 25 give addFuel 15.
                    addFuel = SystemUtil.div(SystemUtil.mul(OILVOLUME.toString(), percent.toString()), "100").toDouble()
                } else {
                    // Example: capacity 60, remaining 50 and charge 12 give 30 - 12 = 18; the
                    // arithmetic goes through SystemUtil string helpers and is parsed back to
                    // Double.
                    addFuel = SystemUtil.sub(SystemUtil.div(SystemUtil.mul(OILVOLUME.toString(), ztbfuel.zRELREMAINING.toString()), "100"),
                        ztbfuel.zREL_ZFUELCHARGE.toString()).toDouble()
                }
            } else {
                // Without a zATTRIBUTE value the same remaining-minus-charge formula applies.
                addFuel = SystemUtil.sub(SystemUtil.div(SystemUtil.mul(OILVOLUME.toString(), ztbfuel.zRELREMAINING.toString()), "100"),
                    ztbfuel.zREL_ZFUELCHARGE.toString()).toDouble()
            }
        }
        return ztbfuel
    }
}
