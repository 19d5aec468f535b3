package com.velrevio.autoexpense.ui.fragment.homefragment

import android.text.TextUtils
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.customview.CircleImageView
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import java.io.File

class HomeFragment : BaseFragment() {


    //当前车的基本信息
    lateinit var ztB_AUTO: ZTB_AUTO
    //基本设置信息
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    //汽油的集合
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    //服务集合
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    //维修集合
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    //其他集合
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    //全部集合
    lateinit var allDataList: ArrayList<ZTB_LOGBASE>
    //其他类型的集合
    lateinit var tbOtherTypeList: ArrayList<ZTB_OTHERTYPE>
    //当前油耗单位下标
    private var zfueleconomyunit: Int = 0
    //当前需要展示的数据
    var dateListMap: HashMap<String, ArrayList<ZTB_LOGBASE>> = HashMap()
    //展示数据类型列表
    var typeList: ArrayList<String> = ArrayList()
    //当前选择展示类型
    var typePosition: Int = 0
    //点击日记位置
    var selectPosition: Int = 0
    //选择前日记位置
    var lastselectPosition: Int = 0
    //汽油油耗
    private lateinit var fuelEcononmyUnit: String
    //油耗单位
    private lateinit var fuelUnit: String
    //货币单位
    private lateinit var moneyUnit: String
    //里程单位
    private lateinit var odomterUnit: String
    //点击是否展示日历true or false
    var isClickCalander = false
    //汽油或能量资源  true or false
    private var isFuel = false
    //图片工具类
    var imageUtils: ImageUtils? = null
    private lateinit var isFuelListener: MainActivity.IisFuelListener
    override fun initData() {
            super.initData()
            //查询当前车辆
            val ztB_auto = mySqliteOpenHelper.queryZTB_AUTO().filter {
                //获取当选车辆信息
                if (it.zREL_SETTINGS != null && it.zREL_SETTINGS == 1) {
                    return@filter true
                }
                return@filter false
            }

            // Takes the first car whose zREL_SETTINGS equals 1; if none matches, first() throws
            // NoSuchElementException, so exactly one car must be marked as selected before this
            // screen loads.
            ztB_AUTO = ztB_auto.first()
            //设置车辆名称
            view!!.findViewById<TextView>(R.id.autoname_tv).text = ztB_AUTO.zAUTONAME
            //设置车辆图标
            if (!TextUtils.isEmpty(ztB_AUTO.zICONNAME)) {
                val bitmap =
                    imageUtils!!.compressBitmp(mContext,"/data/data/com.velrevio.autoexpense/databases/icons_local",ztB_AUTO.zICONNAME+".p")
                view!!.findViewById<CircleImageView>(R.id.autoicon_iv).setImageBitmap(imageUtils!!.rotateJpg("/data/data/com.velrevio.autoexpense/databases/icons_local"+File.separator+ztB_AUTO.zICONNAME+".p",bitmap))
            }else{
                view!!.findViewById<CircleImageView>(R.id.autoicon_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.icon_autos2x))
            }
            //获取当前车辆货币单位
            moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
            //查询基本设置表
            ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
            //判断当前里程设置

            if (ztB_SETTINGS.zODOMETERUNIT == 0) {
                odomterUnit = getString(R.string.km)
            } else {
                odomterUnit = getString(R.string.mi)
            }
            //是否有属性或当前属性是否为空
            run isFuel@{
                //判断车辆类型
                if (ztB_AUTO.zATTRIBUTE1 != null) {
                    // A car counts as electric only when zATTRIBUTE1 is present and parses to 0; a
                    // null attribute or any other number falls through to the fuel branch below.
                    if (ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() == 0) {
                        //为电动车
                        isFuel = false
                        val rateArray = resources.getStringArray(R.array.energrArray)
                        //获取当前电耗单位
                        zfueleconomyunit = 0
                        if (ztB_SETTINGS.zATTRIBUTE != null) {
                            zfueleconomyunit = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
                        }
                        // zfueleconomyunit stays 0 when the settings attribute is null, so the
                        // first entry of energrArray is the default; a stored index beyond the
                        // array's size throws.
                        fuelEcononmyUnit = rateArray[zfueleconomyunit]
                        //总油耗或电耗
                        fuelUnit = "kW.h"
                        view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalReading)
                        view!!.findViewById<TextView>(R.id.addfuel_tv).text = getString(R.string.AddEnergy)
                        // Returns from the run block only, skipping the fuel setup; execution goes
                        // on to the type list and queryData.
                        return@isFuel
                    }
                }
                //为燃油车
                isFuel = true
                val rateArray = resources.getStringArray(R.array.fuelEcononmyArray)
                //获取当前油耗单位
                zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
                // zFUELECONOMYUNIT is used directly as an index into fuelEcononmyArray, so it must
                // lie within that array's range.
                fuelEcononmyUnit = rateArray[zfueleconomyunit]
                //总油耗或电耗
                when (ztB_SETTINGS.zFUELUNIT) {
                    // Fuel units 0 and 1 both display gallons; any other value is shown as litres.
                    0, 1 -> {
                        fuelUnit = "gal"
                        view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalGallon) + ": "
                    }
                    else -> {
                        fuelUnit = getString(R.string.L)
                        view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalLiter) + ": "
                    }
                }
                view!!.findViewById<TextView>(R.id.addfuel_tv).text = getString(R.string.AddFuel)
            }
            //展示类型数组
            typeList = arrayListOf(getString(R.string.All), getString(if (isFuel) R.string.Fuels else R.string.Energies), getString(R.string.Services), getString(R.string.Repairs), getString(R.string.Others))
            //总里程
            view!!.findViewById<TextView>(R.id.totalodomter_tv).text = getString(R.string.TotalDistance)
            view!!.findViewById<TextView>(R.id.addservice_tv).text = getString(R.string.AddService)
            view!!.findViewById<TextView>(R.id.addrepair_tv).text = getString(R.string.AddRepair)
            view!!.findViewById<TextView>(R.id.addother_tv).text = getString(R.string.AddOther)
            queryData()
            // This runs after queryData so the listener is given the final isFuel value;
            // isFuelListener must be assigned before initData, or accessing the lateinit property
            // throws.
            isFuelListener.isFule(isFuel)
    }

    private fun queryData() {
         // The combined list is rebuilt on each query so entries from an earlier call are not kept
         // twice.
         allDataList = arrayListOf()
        //查询当前汽油数据
        tbFuelList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK)
        //查询当前服务数据
        tbServiceList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        //查询当前维修数据
        tbRepairList = mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        //查询当前其他数据 如果 zATTRIBUTE4 是否统计
        tbOtherList = mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, "ZREL_OTHERTYPE", 0)
        //集合整合
        allDataList.addAll(tbFuelList)
        allDataList.addAll(tbServiceList)
        allDataList.addAll(tbRepairList)
        //保存不属于统计中的日志
        tbOtherList.forEach {
            // An Other entry is left out of the combined list only when zATTRIBUTE4 is present and
            // its parsed value is not "false"; a null attribute or a "false" value keeps the entry
            // in allDataList.
            if(it.zATTRIBUTE4 != null && (ParsePlistUtils().getPlistNum(it.zATTRIBUTE4!!) !="false")) {
            }else{
                // The combined list keeps query order, fuel first, then services, repairs and the
                // qualifying others; it is not sorted by date here.
                allDataList.add(it)
            }
        }
    }

}
