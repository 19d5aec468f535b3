/*
 * Builds a yearly or chosen-period breakdown of one expense category (fuel, service, repair or
 * other) for the selected car, shown as a pie chart and a list. initData reads the kind, the car,
 * its currency symbol and the settings, then loads the current calendar year through one of four
 * loaders. Each loader groups the records whose date falls in the range by type id, sums each
 * group, and fills two shared lists: dataList with one row per type and pieDataList with the
 * matching totals. initView then hands both lists to the chart and the list adapter, and
 * setTimeData reloads, sorts and redraws them for a new range.
 */
package com.velrevio.autoexpense.ui.fragment.reportsfragment

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FuelExpenseAdapter
import com.velrevio.autoexpense.customview.CustomPiechart
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.util.Calendar

/**
 * fragmentType picks the category: 0 fuel, 1 service, 2 repair, 3 other; any other value runs no
 * loader, so the chart and list stay empty.
 */
class FuelExpenseFragment(var fragmentType:Int):BaseFragment() {
    // The system rebuilds the page through the empty constructor and hands back its arguments,
    // which keep the kind for initData.
    constructor() : this(0)
    /**
     * Runs at construction, before initData, so the chosen kind is already in the arguments when
     * requireArguments reads it back.
     */
    init { arguments = Bundle().apply { putInt("fragmentType", fragmentType) } }
    /**
     * Placeholder until initData replaces it with the currency symbol of the selected car.
     */
    var moneyUnit = "$"
    lateinit var fuelList:java.util.ArrayList<ZTB_FUEL>
    lateinit var fuelTypeList:java.util.ArrayList<ZTB_FUELTYPE>
    /**
     * Each map is rebuilt on every load: key is a type id, value is every record of that type
     * dated inside the range.
     */
    lateinit var fuelMap:java.util.HashMap<Int,java.util.ArrayList<ZTB_FUEL>>

    lateinit var serviceList:java.util.ArrayList<ZTB_SERVICE>
    lateinit var serviceTypeList:java.util.ArrayList<ZTB_SERVICETYPE>
    lateinit var serviceMap:HashMap<Int,java.util.ArrayList<ZTB_SERVICE>>

    lateinit var repairList:java.util.ArrayList<ZTB_REPAIR>
    lateinit var repairTypeList:java.util.ArrayList<ZTB_REPAIRTYPE>
    lateinit var repairMap:java.util.HashMap<Int,java.util.ArrayList<ZTB_REPAIR>>

    lateinit var otherList:java.util.ArrayList<ZTB_OTHER>
    lateinit var otherTypeList:java.util.ArrayList<ZTB_OTHERTYPE>
    lateinit var otherMap:java.util.HashMap<Int,java.util.ArrayList<ZTB_OTHER>>



    /**
     * One row per type whose zCOST has been overwritten with the type's total; pieDataList gets
     * that same total in the same loop step, so entry i of both lists describes one type.
     */
    lateinit var dataList:ArrayList<ZTB_LOGBASE>
    lateinit var pieDataList:ArrayList<Double>
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS:ZTB_SETTINGS
    override fun InitLayout(): Int {
        return R.layout.fulexepense_fragment
    }

    override fun initData() {
        super.initData()
        fragmentType = requireArguments().getInt("fragmentType")
        dataList= arrayListOf<ZTB_LOGBASE>()
        pieDataList= arrayListOf<Double>()
        // The selected car is the first one whose zREL_SETTINGS is 1; first() throws
        // NoSuchElementException if none matches, so at least one such car must exist.
        val autoList=mySqliteOpenHelper.queryZTB_AUTO()
        val selectAutoList=autoList.filter {
            it.zREL_SETTINGS==1
        }
        ztB_AUTO=selectAutoList.first()
        // zCURRENCY must be non-null and hold at least three parts separated by "--"; the third
        // part is used as the symbol, and fewer parts throw IndexOutOfBoundsException.
        moneyUnit=ztB_AUTO.zCURRENCY!!.split("--")[2]

        ztB_SETTINGS=mySqliteOpenHelper.queryZTB_SETTINGS()
        initListViewData()
    }
    private fun initListViewData(){
        val currentTime= Calendar.getInstance()
        currentTime.timeInMillis=System.currentTimeMillis()
        // Calendar months are zero-based, so 0 is January and 11 is December: the range runs from
        // January 1 at 00:00:01 to December 31 at 23:59:59 of the current year.
        currentTime.set(currentTime.get(Calendar.YEAR),0,1,0,0,1)
        val startTime=currentTime.timeInMillis
        currentTime.set(currentTime.get(Calendar.YEAR),11,31,23,59,59)
        val endTime=currentTime.timeInMillis
        // Both bounds are inclusive in every loader, so a record dated exactly at startTime or
        // endTime is counted.
        if (fragmentType==0){
            getFuelData(startTime,endTime)
        }else if (fragmentType==1){
            getServiceData(startTime,endTime)
        }else if (fragmentType==2){
            getRepairData(startTime,endTime)
        }else if (fragmentType==3){
            getOtherData(startTime,endTime)
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // Reads pieDataList, moneyUnit and ztB_SETTINGS, so it depends on initData having filled
        // them first; zCOSTDIGITALDECIMAL is passed as the decimal setting for the chart.
        val piechart_view=getView()!!.findViewById<CustomPiechart>(R.id.piechart_view)
        piechart_view.setData(pieDataList, moneyUnit,ztB_SETTINGS.zCOSTDIGITALDECIMAL,1)
        val fuelexpense_lv=getView()!!.findViewById<ListView>(R.id.fuelexpense_lv)
        fuelexpense_lv.adapter= FuelExpenseAdapter(mContext,dataList,mySqliteOpenHelper)
        val cost_tv=getView()!!.findViewById<TextView>(R.id.cost_tv)
        // The column header carries the currency symbol, e.g. the Cost label followed by "($)"
        // while the default unit is in place.
        cost_tv.text=getString(R.string.Cost)+"("+moneyUnit+")"
    }
    /**
     * Example: fuel records of type 2 costing 30 and 45 and one of type 5 costing 20 give two
     * groups, totals 75 and 20. The rows keep HashMap iteration order here, because only
     * setTimeData sorts them.
     */
    private fun getFuelData(startTime:Long,endTime:Long){
        fuelList=mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK)
        fuelTypeList=mySqliteOpenHelper.queryZTB_FUELTYPE()
        fuelMap= HashMap<Int, java.util.ArrayList<ZTB_FUEL>>()
        dataList.clear()
        pieDataList.clear()
        val selectList=fuelList.filter {
            // Every zDATE must be non-null; the `!!` throws otherwise.
            startTime<= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!)<=endTime
        }
        for (item in selectList){
            val index=item.zREL_FUELTYPE
            if (fuelMap.containsKey(index)){
                fuelMap.get(index)!!.add(item)
            }else{
                val plist= arrayListOf<ZTB_FUEL>()
                plist.add(item)
                fuelMap.put(index,plist)
            }
        }
        // Reuses the group's first record as its row and overwrites its zCOST with the total, so
        // that object in fuelList no longer holds its own cost. Each load queries the database
        // again rather than summing the altered objects.
        for ((k,_) in fuelMap){
            var totalValue=0.0
            val pitemList=fuelMap[k]!!
            for (pitem in pitemList){
                totalValue+=pitem.zCOST
            }
            if (pitemList.size>0){
                pieDataList.add(totalValue)
                val logBase:ZTB_FUEL=pitemList.get(0)
                logBase.zCOST=totalValue
                dataList.add(logBase)
            }
        }
    }

    /**
     * A record with zSPLITTYPE 0 counts whole under its own service type. With 1, only its split
     * rows count, each under its own type. Records with any other value are left out.
     */
    private fun getServiceData(startTime:Long,endTime:Long){
        dataList.clear()
        pieDataList.clear()
        serviceList=mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK,"ZDATE",0)
        serviceTypeList=mySqliteOpenHelper.queryZTB_SERVICETYPE()
        val splitList=mySqliteOpenHelper.queryZTB_SPLITTYPE()
        serviceMap= HashMap<Int, java.util.ArrayList<ZTB_SERVICE>>()
        for (i in serviceList.indices){
            if (StorageTime.getTime(serviceList[i].zDATE!!)>=startTime && StorageTime.getTime(serviceList[i].zDATE!!)<=endTime) {
                if (serviceList[i].zSPLITTYPE==0) {
                    val index = serviceList[i].zREL_SERVICETYPE
                    if (serviceMap.containsKey(index)) {
                        serviceMap.get(index)!!.add(serviceList[i])
                    } else {
                        val plist = arrayListOf<ZTB_SERVICE>()
                        plist.add(serviceList[i])
                        serviceMap.put(index, plist)
                    }
                }else if (serviceList[i].zSPLITTYPE==1){
                    // Split rows belong to this service when zREL_SERVICE equals its z_PK.
                    // Example: a service of 100 split into 60 for type A and 40 for type B adds
                    // two new ZTB_SERVICE objects, carrying only type and amount, under A and B;
                    // the parent record never enters the map.
                    val splittypeFilter=splitList.filter {
                        it.zREL_SERVICE==serviceList[i].z_PK
                    }
                    for (splittypeitem in splittypeFilter){
                        val index = splittypeitem.zREL_SERVICETYPE
                        if (serviceMap.containsKey(index)) {
                            val newitem=ZTB_SERVICE()
                            newitem.zREL_SERVICETYPE=index
                            newitem.zCOST=splittypeitem.zAMOUNT
                            serviceMap.get(index)!!.add(newitem)
                        } else {
                            val plist = arrayListOf<ZTB_SERVICE>()
                            val newitem=ZTB_SERVICE()
                            newitem.zREL_SERVICETYPE=index
                            newitem.zCOST=splittypeitem.zAMOUNT
                            plist.add(newitem)
                            serviceMap.put(index, plist)
                        }
                    }
                }
            }
        }
        for ((k,_) in serviceMap){
            var totalValue=0.0
            val pitemList=serviceMap[k]!!
            for (pitem in pitemList){
                totalValue+=pitem.zCOST
            }
            if (pitemList.size>0){
                pieDataList.add(totalValue)
                // The row may be one of those new objects, with only its type and cost set, when a
                // split row opened the group.
                val logBase:ZTB_SERVICE=pitemList.get(0)
                logBase.zCOST=totalValue
                dataList.add(logBase)
            }
        }
    }

    /**
     * Same grouping and split handling as getServiceData, with split rows matched through
     * zREL_REPAIR and typed by zREL_REPAIRTYPE.
     */
    private fun getRepairData(startTime:Long,endTime:Long){
        dataList.clear()
        pieDataList.clear()
        repairList=mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK,"ZDATE",0)
        repairTypeList=mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        val splitList=mySqliteOpenHelper.queryZTB_SPLITTYPE()
        repairMap= HashMap<Int, java.util.ArrayList<ZTB_REPAIR>>()
        for (i in repairList.indices){
            if (StorageTime.getTime(repairList[i].zDATE!!)>=startTime && StorageTime.getTime(repairList[i].zDATE!!)<=endTime) {
                if (repairList[i].zSPLITTYPE == 0) {
                    val index = repairList[i].zREL_REPAIRTYPE
                    if (repairMap.containsKey(index)) {
                        repairMap.get(index)!!.add(repairList[i])
                    } else {
                        val plist = arrayListOf<ZTB_REPAIR>()
                        plist.add(repairList[i])
                        repairMap.put(index, plist)
                    }
                }else if (repairList[i].zSPLITTYPE==1){
                    val splittypeFilter=splitList.filter {
                        it.zREL_REPAIR==repairList[i].z_PK
                    }
                    for (splittypeitem in splittypeFilter){
                        val index = splittypeitem.zREL_REPAIRTYPE
                        if (repairMap.containsKey(index)) {
                            val newitem=ZTB_REPAIR()
                            newitem.zREL_REPAIRTYPE=index
                            newitem.zCOST=splittypeitem.zAMOUNT
                            repairMap.get(index)!!.add(newitem)
                        } else {
                            val plist = arrayListOf<ZTB_REPAIR>()
                            val newitem=ZTB_REPAIR()
                            newitem.zREL_REPAIRTYPE=index
                            newitem.zCOST=splittypeitem.zAMOUNT
                            plist.add(newitem)
                            repairMap.put(index, plist)
                        }
                    }
                }
            }
        }
        for ((k,_) in repairMap){
            var totalValue=0.0
            val pitemList=repairMap[k]!!
            for (pitem in pitemList){
                totalValue+=pitem.zCOST
            }
            if (pitemList.size>0){
                pieDataList.add(totalValue)
                val logBase:ZTB_REPAIR=pitemList.get(0)
                logBase.zCOST=totalValue
                dataList.add(logBase)
            }
        }
    }

    /**
     * Unlike service and repair, "other" records have no split handling, and this is the only
     * loader that sorts its lists during the initial load from initData.
     */
    private fun getOtherData(startTime:Long,endTime:Long){
        dataList.clear()
        pieDataList.clear()
        otherList=mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK,"ZDATE",0)
        otherTypeList=mySqliteOpenHelper.queryZTB_OTHERTYPE()
        otherMap= HashMap<Int, java.util.ArrayList<ZTB_OTHER>>()
        val selectList=otherList.filter {
            startTime<= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!)<=endTime
        }
        for (item in selectList){
            val index=item.zREL_OTHERTYPE
            if (otherMap.containsKey(index)){
                otherMap.get(index)!!.add(item)
            }else{
                val plist= arrayListOf<ZTB_OTHER>()
                plist.add(item)
                otherMap.put(index,plist)
            }
        }
        for ((k,_) in otherMap){
            var totalValue=0.0
            val pitemList=otherMap[k]!!
            for (pitem in pitemList){
                totalValue+=pitem.zCOST
            }
            if (pitemList.size>0){
                pieDataList.add(totalValue)
                val logBase:ZTB_OTHER=pitemList.get(0)
                logBase.zCOST=totalValue
                dataList.add(logBase)
            }
        }
        // Highest cost first; equal costs of "other" entries follow their type's display order
        dataList.sortWith(object : Comparator<ZTB_LOGBASE?>{
             // Traced: o1 10 and o2 10.5 give 1; o1 10 and o2 12 give 2; o1 12 and o2 10 give -1.
             // Each case puts the higher cost first. On equal cost, a row with a smaller zlOG_TYPE
             // comes first when o2's value is larger.
             override  fun compare( o1:ZTB_LOGBASE?,o2:ZTB_LOGBASE?):Int{
                 if (o2!!.zCOST-o1!!.zCOST>0 && o2!!.zCOST-o1!!.zCOST<1){
                     return  1
                 }else if (o2!!.zCOST-o1!!.zCOST<0){
                     return  -1
                 }else if ((o2!!.zCOST-o1!!.zCOST).toInt()!=0){
                     return (o2!!.zCOST-o1!!.zCOST).toInt()
                 }else if (o2!!.zlOG_TYPE-o1!!.zlOG_TYPE>0){
                     return  -1
                 }else if (o2!!.zCOST-o1!!.zCOST<0){
                     return  -1
                 }else if (o1!!.zlOG_TYPE==3){
                     val t1Item=otherTypeList.filter {
                         it.z_PK==(o1 as ZTB_OTHER).zREL_OTHERTYPE
                     }.first()
                     val t2Item=otherTypeList.filter {
                         it.z_PK==(o2 as ZTB_OTHER).zREL_OTHERTYPE
                     }.first()
                     return t2Item.zDISPLAYORDER- t1Item.zDISPLAYORDER
                 }else{
                     return  0
                 }

             }
         })
        // The slices follow the rows, largest cost first.
        pieDataList.sortDescending()

    }

    /**
     * The given range replaces the current year. Both lists are then sorted by value, highest
     * first, and the chart and list are rebuilt. getView()!! means this may only run while the
     * fragment has a view.
     */
    override fun setTimeData(startTime: Long, endTime: Long,selectType:Int) {
        super.setTimeData(startTime,endTime,selectType)
        if (fragmentType==0){
            getFuelData(startTime,endTime)
        }else if (fragmentType==1){
            getServiceData(startTime,endTime)
        }else if (fragmentType==2){
            getRepairData(startTime,endTime)
        }else if (fragmentType==3){
            getOtherData(startTime,endTime)
        }
        // Only the sign of o2 minus o1 is used, so 75 sorts before 20 and equal totals compare as
        // 0.
        pieDataList.sortWith(object : Comparator<Double?>{
            override  fun compare( o1:Double?,o2:Double?):Int{
                var result=0
                if (o2!!-o1!!>0.0){
                    result=1
                }else if (o2!!-o1!!<0.0){
                    result=-1
                }
                return  result
            }
        })

        // Each row's zCOST equals its pie total, so sorting both lists by the same descending rule
        // leaves row i and slice i with the same amount.
        dataList.sortWith(object : Comparator<ZTB_LOGBASE?>{
            override  fun compare( o1:ZTB_LOGBASE?,o2:ZTB_LOGBASE?):Int{
                var result=0
                if (o2!!.zCOST-o1!!.zCOST>0.0){
                    result=1
                }else if (o2!!.zCOST-o1!!.zCOST<0.0){
                    result=-1
                }
                return  result
            }
        })


        val piechart_view=getView()!!.findViewById<CustomPiechart>(R.id.piechart_view)
        piechart_view.setData(pieDataList, moneyUnit,ztB_SETTINGS.zCOSTDIGITALDECIMAL,1)
        val fuelexpense_lv=getView()!!.findViewById<ListView>(R.id.fuelexpense_lv)
        // A new adapter is created on each call, so the list shows the freshly sorted dataList.
        fuelexpense_lv.adapter= FuelExpenseAdapter(mContext,dataList,mySqliteOpenHelper)
    }

}
