/*
 * Builds a fuel or energy statistics report for the vehicle whose settings link equals 1, shown as
 * seven label and value rows in a ListView. initData loads the settings and that vehicle, picks
 * the distance, currency, volume and economy units, and sets isFuel from the vehicle's attribute.
 * setFragmentLogNum then calls initListView, which keeps the first logNum fuel records, totals
 * cost, volume or charge and distance, and asks getFuelEconomy for averages built from
 * FuelEcomomyUtils lists. initData must run before setFragmentLogNum, because the lateinit fields
 * and units come from it.
 */
package com.velrevio.autoexpense.ui.fragment.reportsfragment

import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.autoutils.FuelEcomomyUtils
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat

class FuelStatisticsFragment : BaseFragment() {
    /**
     * Filled by getFuelEconomy from FuelEcomomyUtils; entries below zero are left out of the
     * averages.
     */
    lateinit var zFuelEconomyList: ArrayList<Double>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    var odomterUnit = ""
    var fuelUnit = ""
    var moneyUnit = "$"
    var fuelEcononmyUnit = ""
    /**
     * Index into the fuel economy or energy unit array; it is also passed to FuelEcomomyUtils.
     */
    var zfueleconomyunit = 0
    var dataFormat = SimpleDateFormat("yyMMdd");
    /**
     * Chooses zFUELCHARGE or zREL_ZFUELCHARGE, getFuelEconomy or getEnergyEconomy, and the row
     * labels.
     */
    var isFuel = true

    override fun initData() {
        super.initData()
        preferences = mContext.getSharedPreferences(context!!.packageName, Context.MODE_PRIVATE)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        val map1 = mySqliteOpenHelper.queryZTB_AUTO()
            .filter {
                // first() throws NoSuchElementException when no vehicle has zREL_SETTINGS equal to
                // 1.
                it.zREL_SETTINGS != null && it.zREL_SETTINGS?.toInt() == 1
            }
        ztB_AUTO = map1.first()


        //里程单位
        if (ztB_SETTINGS.zODOMETERUNIT == 0) {
            odomterUnit = getString(R.string.km)
        } else {
            odomterUnit = getString(R.string.mi)
        }
        // The currency symbol is the third "--" part, so zCURRENCY needs at least three parts.
        val currencyList = ztB_AUTO?.zCURRENCY!!.split("--")
        moneyUnit = currencyList[2]

        //燃油效率的单位
        var fueleconomyArray = resources.getStringArray(R.array.fuelEcononmyArray)
        zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
        fuelEcononmyUnit = fueleconomyArray[zfueleconomyunit]

        //计算能耗还是燃油
        fuelUnit = if (ztB_AUTO?.zATTRIBUTE1 == null) {
            isFuel = true
            if (ztB_SETTINGS.zFUELUNIT == 0) {
                "gal"
            } else if (ztB_SETTINGS.zFUELUNIT == 1) {
                "gal"
            } else {
                getString(R.string.L)
            }
        } else {
            val energyNum = ParsePlistUtils().getPlistNum(ztB_AUTO?.zATTRIBUTE1!!).toInt()
            if (energyNum == 0) {
                isFuel = false
                fueleconomyArray = mContext.resources.getStringArray(R.array.energrArray)
                zfueleconomyunit = 0
                if (ztB_SETTINGS.zATTRIBUTE != null) {
                    // The settings attribute picks the energy unit index, which stays 0 when that
                    // attribute is null.
                    zfueleconomyunit = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
                }
                fuelEcononmyUnit = fueleconomyArray[zfueleconomyunit]
                fuelUnit = "kW.h"
                return
            } else {
                isFuel = true
                if (ztB_SETTINGS.zFUELUNIT == 0) {
                    "gal"
                } else if (ztB_SETTINGS.zFUELUNIT == 1) {
                    "gal"
                } else {
                    getString(R.string.L)
                }
            }
        }

        fueleconomyArray = resources.getStringArray(R.array.fuelEcononmyArray)
        zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
        fuelEcononmyUnit = fueleconomyArray[zfueleconomyunit]
    }

    override fun initView(view: View) {
        super.initView(view)
    }

    private fun initListView(logNum: Int) {
        val fuelList = mySqliteOpenHelper.queryZTB_FUEL(
            ztB_AUTO?.z_PK!!,
            "ZDATE",
            0
        )

        // These fields build up inside getFuelEconomy, which resets only zFuelEconomy, so they are
        // cleared here or repeated calls would add up.
        costSize = 0
        fuelEconomyListSize = 0
        var allMileage = 0.0
        var zTotalFuelCost = 0.0
        var zTotalFuelCharge = 0.0
        costKm = 0.0

        val charList3 = ArrayList<ZTB_FUEL>()
        // With 3 records, logNum 5 keeps all 3 and logNum 2 keeps the first two; logNum 0 keeps
        // none, so every total is zero and reportdays stays "1".
        if (logNum >= fuelList.size) {
            charList3.addAll(fuelList)
        } else {
            for (i in 0..logNum - 1) {
                charList3.add(fuelList.get(i))
            }
        }

        var reportdays = "1"
        if (charList3.size > 0) {
            // The zDATE gap between the first and last kept record is scaled by 1000 for
            // timeToDay; for example, 172800 becomes 172800000 and then "2".
            val min_zdate = charList3.get(0).zDATE!! - charList3.get(charList3.size - 1).zDATE!!
            allMileage =
                charList3[0].zODOMETER - charList3[charList3.size - 1].zODOMETER
            val days = timeToDay(min_zdate * 1000)
            // A zero-day span keeps reportdays at "1", so the per-day cost below never divides by
            // zero.
            if (days.toInt() != 0) {
                reportdays = days
            }
            reportStartTime = StorageTime.getTime(charList3.get(0).zDATE!!)
            reportEndTime = StorageTime.getTime(charList3.get(charList3.size - 1).zDATE!!)
        }

        for (fuel in charList3) {
            zTotalFuelCost += fuel.zCOST
            if (isFuel == true)
                zTotalFuelCharge += fuel.zFUELCHARGE
            else
                zTotalFuelCharge += fuel.zREL_ZFUELCHARGE
        }

        getFuelEconomy(logNum)

        var avecostmile = getString(R.string.NA)
        var avefealeconomy = getString(R.string.NA)
        if (fuelEconomyListSize > 0) {
            // The averages use only non-negative entries: economy values [10, -1, 12] give 22 / 2
            // = 11.
            avefealeconomy = (zFuelEconomy / fuelEconomyListSize).toString()
            avefealeconomy = SystemUtil.roundByScale(avefealeconomy, ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            var avecostkm = (costKm / costSize).toString()
            avecostkm = SystemUtil.roundByScale(avecostkm, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            // Each average is rounded with roundByScale and then formatted with roundToScale to
            // the same number of decimals.
            avefealeconomy = SystemUtil.roundToScale(avefealeconomy, ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            avecostmile = moneyUnit + SystemUtil.roundToScale(avecostkm, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        }

        // Each value lines up by index with its label in names below; both lists hold seven
        // entries.
        val dates = listOf<String>(
            SystemUtil.roundToScale(zTotalFuelCharge.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL) + " " + fuelUnit,
            SystemUtil.roundToScale(allMileage.toInt().toString(), 0) + " " + odomterUnit,
            moneyUnit + SystemUtil.roundToScale(zTotalFuelCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL),
            reportdays,
            moneyUnit + SystemUtil.roundToScale((zTotalFuelCost / reportdays.toInt()).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL),
            avefealeconomy,
            avecostmile
        )
        var TotalFuelConsumption = if (ztB_SETTINGS.zFUELUNIT == 0) {
            getString(R.string.TotalGallon)
        } else if (ztB_SETTINGS.zFUELUNIT == 1) {
            getString(R.string.TotalGallon)
        } else {
            getString(R.string.TotalLiter)
        }

        var TotalFuelCost = getString(R.string.TotalFuelCost)

        // Energy vehicles show reading and energy cost labels instead of volume and fuel cost.
        if (!isFuel) {
            TotalFuelConsumption = getString(R.string.TotalReadin)
            TotalFuelCost = getString(R.string.TotalEnergyCost)
        }

        var avefuel = getString(R.string.Avg) + " " + fuelEcononmyUnit
        var avemile = getString(R.string.Avg) + " Cost/" + odomterUnit
        // For the stored Language values 4 and 7, "Avg" comes after the unit instead of before it.
        if (preferences.getInt(
                "Language",
                0
            ) == 4 || preferences.getInt(
                "Language",
                0
            ) == 7
        ) {
            avefuel = "$fuelEcononmyUnit" + getString(R.string.Avg)
            avemile = "Cost/$odomterUnit" + getString(R.string.Avg)
        }

        val names = listOf<String>(
            TotalFuelConsumption,
            getString(R.string.TotalDistanc),
            TotalFuelCost,
            getString(R.string.TotalDays),
            getString(R.string.CostDays),
            avefuel,
            avemile
        )

        // Each row maps "type" to the value and "typename" to the label; the adapter binds them to
        // the right and left TextViews.
        val data = ArrayList<HashMap<String, Any?>>()
        for (i in 0 until names.size) {
            val item = HashMap<String, Any?>()
            item["type"] = dates[i]
            item["typename"] = names[i]
            data.add(item)

        }

        val listView = requireView().findViewById<ListView>(R.id.fuelstatistics_lv)

        val simpleAdapter = SimpleAdapter(mContext, data, R.layout.fuelstatisticslv_layout, arrayOf("type", "typename"), intArrayOf(R.id.fuelstatisticslvright_tv, R.id.fuelstatisticslvleft_tv))
        listView.adapter = simpleAdapter

    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Takes milliseconds and rounds up, so a partial day counts as a whole one: 1.2 days gives
     * "2".
     */
    fun timeToDay(time: Double): String {
        val day: Double = time / (24 * 60 * 60 * 1000)
        return Math.ceil(day).toInt().toString()
    }

   public var zfuelcharge = 0.0
    public var zFuelEconomy = 0.0
    public var costKm = 0.0
    public var costSize = 0
    public var fuelEconomyListSize = 0

    /**
     * Runs the fuel or energy calculation, then sums and counts the non-negative cost-per-distance
     * and economy values into the fields above; costSize, costKm and fuelEconomyListSize must be
     * reset by the caller.
     */
    fun getFuelEconomy(logNum: Int) {
        zFuelEconomy = 0.0;
        val fuelEconomy = FuelEcomomyUtils(mySqliteOpenHelper, ztB_AUTO, ztB_SETTINGS, zfueleconomyunit)
        if (isFuel) {
            fuelEconomy.getFuelEconomy(logNum)
        } else {
            fuelEconomy.getEnergyEconomy(logNum)
        }
        val cost = fuelEconomy.costKmList
        zFuelEconomyList = fuelEconomy.zFuelEconomyList
        cost.forEach { costdata ->
            if (costdata.toDouble() >= 0) {
                costSize++
                costKm += costdata.toDouble()
            }
        }
        zFuelEconomyList.forEach {
            if (it >= 0) {
                fuelEconomyListSize++
                zFuelEconomy += it
            }
        }

    }

    /**
     * Rebuilds the whole list every time a log count is set.
     */
    override fun setFragmentLogNum(logNum: Int) {
        super.setFragmentLogNum(logNum)
        initListView(logNum)
    }

    /**
     * The layout must contain fuelstatistics_lv, which initListView looks up through
     * requireView().
     */
    override fun InitLayout(): Int {
        return R.layout.fuelstatistics_fragment
    }

}
