/*
 * Runs the main screen: a bottom bar of five tabs (home, fuels, services, repairs, others) that
 * swaps fragments inside one container, plus the rating, upgrade and reward-ad prompts. A tab
 * click goes through navigationClick to showFragment. showFragment hides every tab fragment, shows
 * the chosen one and decides whether it must reload, using lastAuto, isFirst and the
 * fragmentIndexList flags. insertzTB_Other runs from initData, when the Others tab opens and
 * whenever Constants.dropboxUpdate is set. On a coroutine it fills recurring ZTB_OTHER entries
 * forward to the current date through three helpers that share one Calendar. initData must run
 * first, because all of this reads ztB_AUTO.
 */
package com.velrevio.autoexpense.ui.activity.homeactivity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.FeedBackActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.subs.SubscribeActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.ui.fragment.homefragment.FuelsFragment
import com.velrevio.autoexpense.ui.fragment.homefragment.HomeFragment
import com.velrevio.autoexpense.ui.fragment.homefragment.OthersFragment
import com.velrevio.autoexpense.ui.fragment.homefragment.RepairsFragment
import com.velrevio.autoexpense.ui.fragment.homefragment.ServicesFragment
import com.velrevio.autoexpense.utils.AdUtils
import com.velrevio.autoexpense.utils.LogShow
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SmsUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Activity that owns the five tab fragments and the bottom navigation views, and forwards activity
 * results to whichever tab is showing.
 */
class MainActivity : BaseActivity() {
    lateinit var homeFragment: HomeFragment
    lateinit var fuelsFragment: FuelsFragment
    lateinit var servicesFragment: ServicesFragment
    lateinit var repairsFragment: RepairsFragment
    lateinit var othersFragment: OthersFragment
     /**
      * Tab indices (1 to 4, same numbering as currentFragment) whose fragment must reload the next
      * time it is shown; filled by addFragmentIndex and drained by showFragment.
      */
     var fragmentIndexList= ArrayList<Int>()
    lateinit var fragmentManager: FragmentManager
     /**
      * Holds only the four non-home fragments; showFragment refreshes these, not homeFragment,
      * when the selected auto changes.
      */
     var fragmentList=ArrayList<BaseFragment>()
    /**
     * Replaced with a fresh transaction on every showFragment call; hideFragment works on
     * whichever transaction is stored here.
     */
    lateinit var beginTransaction: FragmentTransaction
    /**
     * Stays true until the first navigationClick finishes, so the initial showFragment from
     * initView and the first tab tap skip the per-tab reload branch.
     */
    var isFirst=true
    /**
     * Index of the visible tab: 0 home, 1 fuels, 2 services, 3 repairs, 4 others. onActivityResult
     * and the click guards read it.
     */
    var currentFragment=0
    /**
     * Auto whose entries are shown and extended; set in initData and re-read from the database on
     * each showFragment.
     */
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * Captured once when the activity is constructed, so insertzTB_Other fills entries up to that
     * day, not up to the moment each run starts.
     */
    var currentDate= System.currentTimeMillis()
    /**
     * Shared by insertzTB_Other and its three helpers, which each move it. insertzTB_Other
     * therefore resets it for every entry before use.
     */
    var calendar= Calendar.getInstance()
    /**
     * Counts tab switches for showInterstitialAd while interstitials are enabled.
     */
    var clickNum=0
    /**
     * z_PK of the auto seen on the previous showFragment; a mismatch means the user switched autos
     * and the tab data must reload.
     */
    var lastAuto=0

    /**
     * Callback that HomeFragment uses to tell this activity whether the current auto uses fuel, so
     * the second tab can be relabelled.
     */
    interface IisFuelListener{
         fun isFule(isFuel:Boolean)
     }
    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Picks the current auto as the ZTB_AUTO row whose z_PK equals the settings' zREL_CURRENTAUTO;
     * first() throws if no row matches. ztB_AUTO must be assigned before insertzTB_Other, because
     * that coroutine reads it.
     */
    override fun initData() {
        super.initData()
        val listZTB_AUTO= mySqliteOpenHelper.queryZTB_AUTO()
        val current_ZTB_SETTINGS=mySqliteOpenHelper.queryZTB_SETTINGS()
        ztB_AUTO = listZTB_AUTO.filter { it.z_PK==current_ZTB_SETTINGS.zREL_CURRENTAUTO }.first()
        lastAuto=ztB_AUTO.z_PK
        insertzTB_Other()
        initRateData()
        initAdView(frameLayout = ad_flayout, imageView = null)
    }

    /**
     * Decides from shared preferences whether to show the rating dialog. A newer installed version
     * code than the stored one (default 1) always triggers it. Otherwise it shows only if the user
     * has not rated, has opened more than 10 times, and more than 5 whole days have passed since
     * startTime.
     */
    private fun initRateData() {

        val nowVersionCode=SystemUtil.getVersionCode(this)
        val oldVersionCode=msharedPreferences?.getInt("versionCode",1)
        val isRate=msharedPreferences?.getBoolean("isRate",false)
        val openNum=msharedPreferences?.getInt("openNum",0)
        val startTime=msharedPreferences?.getLong("startTime",0)

        if(nowVersionCode>oldVersionCode!!){
            initRateDialog()
        }else if(!isRate!!){
            // Integer division drops partial days. For example, startTime 6.5 days ago gives day
            // 6, which passes the day > 5 check; 5.9 days gives 5, which does not.
            val day=(System.currentTimeMillis()-startTime!!)/(24*60*60*1000)

            if(openNum!!>10&&day>5){
                initRateDialog()
            }
        }
    }

    /**
     * Adds a listener to the base class's ad setup; when an interstitial closes, it offers the
     * upgrade dialog whose buttons are wired in initCustomDialog.
     */
    override fun initAdView(frameLayout: FrameLayout, imageView: ImageView?) {
        super.initAdView(frameLayout, imageView)
        if(adUtils!=null){
            adUtils!!.setADLoadedable(object : AdUtils.ADLoadedable {
                override fun loaded() {
                }

                override fun noloadedAd() {

                }

                override fun interstitialAdClosed() {
                    showCustomDialog(getString(R.string.Timetoupgrade),getString(R.string.Removeadsandunlockprofeatures),getString(R.string.Later),
                        getString(R.string.OK)
                    )
                }
            })
        }
    }

    /**
     * Wires the upgrade dialog. The right button opens SubscribeActivity with reWardName
     * "Reward_Time" and a custom transition; the left button only dismisses the dialog.
     */
    override fun initCustomDialog() {
        super.initCustomDialog()
        baseCustomDialog.rightTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                baseCustomDialog.disMiss()
                val bundle = Bundle()
                bundle.putString("reWardName", "Reward_Time")
                startActivityIntent(SubscribeActivity().javaClass, bundle!!)
                overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
            }
        })
        baseCustomDialog.leftTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                baseCustomDialog.disMiss()
            }
        })
    }

    /**
     * Builds a non-cancelable rating dialog at 80% width, centred. The later card opens feedback
     * and the rate card opens the app's store detail page. Both store isRate = true, which stops
     * initRateData from asking again unless the version code rises. The close icon only dismisses,
     * so isRate stays false and the prompt can return.
     */
    private fun initRateDialog() {
        val rateView = LayoutInflater.from(this@MainActivity).inflate(R.layout.rateview_layout, null)
        val rateDialog = AlertDialog.Builder(
            this@MainActivity,
            R.style.dialogNoBg
        )
            .setCancelable(false).setView(rateView).create()
        SystemUtil.showDialog(this@MainActivity, rateDialog, intArrayOf(Gravity.CENTER),0.8f, 0.0f, 0.0f, -50.0f)
        val reiveCv = rateView.findViewById<CardView>(R.id.later_cv)
        val confirmCv = rateView.findViewById<CardView>(R.id.rate_cv)
        val closeIv = rateView.findViewById<ImageView>(R.id.closeload_iv)
        reiveCv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivityIntent(FeedBackActivity().javaClass, null)
                rateDialog.dismiss()
                mEditor.putBoolean("isRate",true)
                // commit() writes synchronously, so the flag is on disk before the next launch
                // reads it.
                mEditor.commit()
            }
        })
        confirmCv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SmsUtils.launchAppDetail(this@MainActivity, packageName)
                rateDialog.dismiss()
                mEditor.putBoolean("isRate",true)
                mEditor.commit()
            }
        })
        closeIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rateDialog.dismiss()
            }
        })
    }


    /**
     * Creates the fragments, shows home first, and binds each tab click. Every click handler
     * ignores a tap on the tab that is already current. It updates currentFragment only after
     * navigationClick, because showFragment and the ad counter run first.
     */
    override fun initView() {
        // The listener switches the fuels tab label between Fuels and Energies depending on what
        // HomeFragment reports.
        homeFragment= HomeFragment(object : IisFuelListener {
            override fun isFule(isFuel: Boolean) {
                if(isFuel){
                    fuelsllayout_tv.text = getString(R.string.Fuels)
                }else{
                    fuelsllayout_tv.text = getString(R.string.Energies)
                }
            }
        })
        fuelsFragment=FuelsFragment()
        servicesFragment=ServicesFragment()
        repairsFragment=RepairsFragment()
        othersFragment=OthersFragment()
        fragmentManager=supportFragmentManager
        // Cleared before refilling so a repeated initView does not leave duplicate fragments in
        // the refresh list.
        fragmentList.clear()
        fragmentList.add(fuelsFragment)
        fragmentList.add(servicesFragment)
        fragmentList.add(repairsFragment)
        fragmentList.add(othersFragment)
        showFragment(homeFragment)
        home_llayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(currentFragment!=0){
                    showInterstitialAd()
                    navigationClick(homeFragment,homellayout_tv, homellayout_iv)
                    currentFragment=0
                }
            }
        })
        fuels_llayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(currentFragment!=1) {
                    showInterstitialAd()
                    navigationClick(fuelsFragment, fuelsllayout_tv, fuelsllayout_iv)
                    currentFragment=1
                }
            }
        })
        services_llayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(currentFragment!=2) {
                    // Unlike the other tabs, this one does not call showInterstitialAd, so
                    // switching to services does not advance clickNum.
                    navigationClick(servicesFragment, servicesllayout_tv, servicesllayout_iv)
                    currentFragment=2
                }
            }
        })
        repairs_llayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(currentFragment!=3) {
                    showInterstitialAd()
                navigationClick(repairsFragment, repairsllayout_tv, repairsllayout_iv)
                    currentFragment=3
                }
            }
        })
        others_llayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(currentFragment!=4){
                    showInterstitialAd()
                    navigationClick(othersFragment,othersllayout_tv, othersllayout_iv)
                    currentFragment=4
                }

            }
        })
    }

    /**
     * Opens a new transaction, hides all five fragments, and adds the target on first use before
     * showing it. It then reloads data where needed and commits. Opening Others, or a pending
     * Dropbox update, regenerates recurring entries afterwards.
     */
    fun showFragment(fragment: BaseFragment){
        beginTransaction=fragmentManager.beginTransaction()
        hideFragment()
        if(!fragment.isAdded()){
            beginTransaction.add(R.id.fragment_flayout,fragment)
        }
        // Finds the selected auto by zREL_SETTINGS == 1, not by the settings row used in initData.
        // first() throws if no auto has that flag.
        val listZTB_AUTO= mySqliteOpenHelper.queryZTB_AUTO()
        var listSelZTB_AUTO=listZTB_AUTO.filter {
            var flag=false
            if(it.zREL_SETTINGS!=null){
                flag=it.zREL_SETTINGS!=null&&it.zREL_SETTINGS==1
            }
            flag
        } as ArrayList<ZTB_AUTO>
        ztB_AUTO=listSelZTB_AUTO.first()
        beginTransaction.show(fragment)
        // An auto switch reloads every created non-home tab and clears nothing from
        // fragmentIndexList. The target tab is shown with whatever that reload produced.
        if(lastAuto!=ztB_AUTO.z_PK){
            fragmentList.filter { it.isCreated }.forEach { it.changeData() }
            lastAuto=ztB_AUTO.z_PK
        }else{
            // With the same auto, home reloads on every non-first show. Another tab reloads only
            // if its index was flagged, and the flag is then removed by value. An uncreated
            // fragment still loses its flag.
            if(fragment==homeFragment&&!isFirst){
                if(fragment.isCreated)
                    fragment.changeData()
            }else if(fragment==fuelsFragment&&fragmentIndexList.contains(1)&&!isFirst){
                if(fragment.isCreated)
                    fragment.changeData()
                fragmentIndexList.remove(Integer.valueOf(1))
            }else if(fragment==servicesFragment&&fragmentIndexList.contains(2)&&!isFirst){
                if(fragment.isCreated)
                    fragment.changeData()
                fragmentIndexList.remove(Integer.valueOf(2))
            }else if(fragment==repairsFragment&&fragmentIndexList.contains(3)&&!isFirst){
                if(fragment.isCreated)
                    fragment.changeData()
                fragmentIndexList.remove(Integer.valueOf(3))
            }else if(fragment==othersFragment&&fragmentIndexList.contains(4)&&!isFirst){
                if(fragment.isCreated)
                    fragment.changeData()
                fragmentIndexList.remove(Integer.valueOf(4))
            }
        }
        beginTransaction.commit()
        // Runs after commit; insertzTB_Other clears nothing in the transaction and works on its
        // own coroutine.
        if(fragment==othersFragment||Constants.dropboxUpdate){
            Constants.dropboxUpdate=false
            insertzTB_Other()
        }
    }

    /**
     * Marks a tab index for reload on its next showFragment; duplicates are ignored, so one reload
     * clears the mark.
     */
    fun addFragmentIndex(index:Int){
        if(!fragmentIndexList.contains(index))
        fragmentIndexList.add(index)
    }

    /**
     * Needs beginTransaction already started by showFragment; it only queues hide operations on
     * it.
     */
    fun hideFragment(){
        beginTransaction.hide(homeFragment)
        beginTransaction.hide(fuelsFragment)
        beginTransaction.hide(servicesFragment)
        beginTransaction.hide(repairsFragment)
        beginTransaction.hide(othersFragment)
    }


    /**
     * Order matters: showFragment still sees the old isFirst value, and isFirst becomes false only
     * after the first tap's transaction is built.
     */
    fun navigationClick(fragment: BaseFragment, textView: TextView, imageView: ImageView){
        showFragment(fragment)
        setTextColor(textView)
        setImageDrawable(imageView)
        isFirst=false
    }

    /**
     * Resets all five tab labels to the inactive colour, then paints the chosen one white, so
     * exactly one label stands out.
     */
    fun setTextColor(textView: TextView){
        homellayout_tv.setTextColor(resources.getColor(R.color.colorHomeBottom))
        fuelsllayout_tv.setTextColor(resources.getColor(R.color.colorHomeBottom))
        servicesllayout_tv.setTextColor(resources.getColor(R.color.colorHomeBottom))
        repairsllayout_tv.setTextColor(resources.getColor(R.color.colorHomeBottom))
        othersllayout_tv.setTextColor(resources.getColor(R.color.colorHomeBottom))
        textView.setTextColor(resources.getColor(R.color.colorWhite))
    }

    /**
     * Resets every icon to its normal drawable, then matches the passed view's id against the five
     * icons to give it the selected drawable. An ImageView outside the bar gets no highlight.
     */
    fun setImageDrawable(view: ImageView){
        homellayout_iv.setImageDrawable(resources.getDrawable(R.drawable.tab_home2x))
        fuelsllayout_iv.setImageDrawable(resources.getDrawable(R.drawable.tab_fuels2x))
        servicesllayout_iv.setImageDrawable(resources.getDrawable(R.drawable.tab_services2x))
        repairsllayout_iv.setImageDrawable(resources.getDrawable(R.drawable.tab_repairs2x))
        othersllayout_iv.setImageDrawable(resources.getDrawable(R.drawable.tab_others2x))

        when(view.id){
            homellayout_iv.id->{
                view.setImageDrawable(resources.getDrawable(R.drawable.tab_home_sel2x))
            }
            fuelsllayout_iv.id->{
                view.setImageDrawable(resources.getDrawable(R.drawable.tab_fuels_sel2x))
            }
            servicesllayout_iv.id->{
                view.setImageDrawable(resources.getDrawable(R.drawable.tab_services_sel2x))
            }
            repairsllayout_iv.id->{
                view.setImageDrawable(resources.getDrawable(R.drawable.tab_repairs_sel2x))
            }
            othersllayout_iv.id->{
                view.setImageDrawable(resources.getDrawable(R.drawable.tab_others_sel2x))
            }
        }
    }

    /**
     * Adds occurrences of a recurring entry every day days from startTime up to endTime. The last
     * one added is marked false and earlier ones true, and the method recurses one step at a time.
     * Example with day = 3, startTime = day 0, endTime = day 7. The first call goes to the else
     * branch: it inserts a row dated day 0 marked true and recurses from day 3. That call finds 6
     * + 3 > 7, so it inserts day 6 marked false and updates the row dated day 3 to true. If
     * updateTime passes endTime, nothing happens.
     */
    private fun insertOtherData(startTime:Long,endTime:Long,ztB_OTHER: ZTB_OTHER,day:Int){
        val updateTime=startTime+(day*1000L*60*60*24)
        // Exact millisecond match: the next occurrence falls on endTime itself. So the current row
        // is updated as non-final, and a new final row is inserted at endTime.
        if(updateTime==endTime){
            ztB_OTHER.zDATE = StorageTime.getSaveTime(startTime.toDouble())
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(startTime.toDouble()).toLong())
            ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(true)
            mySqliteOpenHelper?.updateZTB_OTHER(ztB_OTHER,true)

            ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(false)
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(updateTime.toDouble()).toLong())
            ztB_OTHER.zDATE = StorageTime.getSaveTime(updateTime.toDouble())
            // When zATTRIBUTE4 holds a value other than "false", the copied odometer is kept.
            // Otherwise the odometer is recomputed by getOdomterData for the new entry's date.
            if(ztB_OTHER.zATTRIBUTE4!=null&&ParsePlistUtils().getPlistNum(ztB_OTHER.zATTRIBUTE4!!)!="false"){

            }else{
                ztB_OTHER.zODOMETER = getOdomterData(StorageTime.getTime(ztB_OTHER.zDATE!!),ztB_AUTO).toDouble()
            }
            mySqliteOpenHelper?.insertZTB_OTHER(ztB_OTHER,false)
        }else if(updateTime<endTime){
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(startTime.toDouble()).toLong())
            ztB_OTHER.zDATE = StorageTime.getSaveTime(startTime.toDouble())

                // The occurrence at updateTime is the last one before endTime. It is inserted as
                // the final row, and the fields are restored to startTime so the existing row can
                // be updated as non-final.
                if(updateTime+(day*1000L*60*60*24)>endTime){
                    ztB_OTHER.zDATE = StorageTime.getSaveTime(updateTime.toDouble())
                    ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(updateTime.toDouble()).toLong())
                    ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(false)
                    if(ztB_OTHER.zATTRIBUTE4!=null&&ParsePlistUtils().getPlistNum(ztB_OTHER.zATTRIBUTE4!!)!="false"){

                    }else{
                        ztB_OTHER.zODOMETER = getOdomterData(StorageTime.getTime(ztB_OTHER.zDATE!!),ztB_AUTO).toDouble()
                    }

                    mySqliteOpenHelper?.insertZTB_OTHER(ztB_OTHER,false)
                    ztB_OTHER.zDATE = StorageTime.getSaveTime(startTime.toDouble())
                    ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(startTime.toDouble()).toLong())
                    ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(true)
                    mySqliteOpenHelper?.updateZTB_OTHER(ztB_OTHER,true)

                }else{
                    // More occurrences follow, so this one is stored as non-final and the method
                    // continues from updateTime with the same interval.
                    ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(true)
                    if(ztB_OTHER.zATTRIBUTE4!=null&&ParsePlistUtils().getPlistNum(ztB_OTHER.zATTRIBUTE4!!)!="false"){

                    }else{
                        ztB_OTHER.zODOMETER = getOdomterData(StorageTime.getTime(ztB_OTHER.zDATE!!),ztB_AUTO).toDouble()
                    }
                    mySqliteOpenHelper?.insertZTB_OTHER(ztB_OTHER,true)
                    insertOtherData(updateTime,endTime,ztB_OTHER,day)
                }
        }

    }


    /**
     * Collects every day after startTime, up to endTime, that falls on the 1st or 15th, keeping
     * startTime's time of day. It updates the existing row as non-final and inserts one row per
     * date; only the last gets false and hasAlarm false. Example: start 10 January, end 3 February
     * gives 15 January (true) and 1 February (false). An empty list changes nothing.
     */
    private fun insertOtherDataHalfMonth(startTime:Long,endTime:Long,ztB_OTHER: ZTB_OTHER){

        var list=ArrayList<Long>()
        var i=1
        // collect every 1st and 15th of a month between startTime and endTime
        while (true){
            // i starts at 1, so startTime's own day is never collected, even if it is a 1st or
            // 15th.
            var updateTime=startTime+(i*1000L*60*60*24)
            if(updateTime>endTime){
                break
            }else{
                calendar.setTimeInMillis(updateTime)
                if(calendar.get(Calendar.DAY_OF_MONTH)==1||calendar.get(Calendar.DAY_OF_MONTH)==15){
                    list.add(calendar.getTimeInMillis())
                }
            }
            i++
        }

        if(list.size>0){
            ztB_OTHER.zDATE = StorageTime.getSaveTime(startTime.toDouble())
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(startTime.toDouble()).toLong())
            ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(true)
            mySqliteOpenHelper?.updateZTB_OTHER(ztB_OTHER,true)
        }
        for (i in 0..list.size-1){
            ztB_OTHER.zDATE = StorageTime.getSaveTime(list[i])
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(list[i]).toLong())
            var hasAlarm=false
            if(i!=list.size-1) {
                hasAlarm=true
                ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(true)
            }else {
                hasAlarm=false
                ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(false)
            }
            if(ztB_OTHER.zATTRIBUTE4!=null&&ParsePlistUtils().getPlistNum(ztB_OTHER.zATTRIBUTE4!!)!="false"){

            }else{
                ztB_OTHER.zODOMETER = getOdomterData(StorageTime.getTime(ztB_OTHER.zDATE!!),ztB_AUTO).toDouble()
            }
            mySqliteOpenHelper?.insertZTB_OTHER(ztB_OTHER,hasAlarm)
        }
    }

    /**
     * Builds dates month, 2×month, and so on, months after startTime, keeping its day where the
     * month allows. Example: start 31 January, month = 1, end 30 April gives 28 or 29 February, 31
     * March and 30 April. Rows are written as in insertOtherDataHalfMonth: the original row is
     * updated as non-final and only the last new row is final.
     */
    private fun insertOtherDataMonth(startTime:Long,endTime:Long,ztB_OTHER: ZTB_OTHER,month:Int){

        var list=ArrayList<Long>()
        calendar.timeInMillis=startTime
        // month1 keeps growing past 11; Calendar's default lenient mode carries the extra months
        // into later years.
        var month1=calendar.get(Calendar.MONTH)
        // Original day of month; each step is clamped to it rather than to the previous step's
        // clamped day, so a 31st start returns to 31 after February.
        val day=calendar.get(Calendar.DAY_OF_MONTH)
        // step forward by the given number of months, clamping the day to the month's length
        while (calendar.getTimeInMillis()<=endTime){
            calendar.setTimeInMillis(startTime)
            // Setting day 1 before the month keeps a long start day from spilling into the
            // following month. For example, 31 January moved straight to February would land in
            // March.
            calendar.set(Calendar.DAY_OF_MONTH,1)
            month1+=month*1
            calendar.set(Calendar.MONTH,month1)
            var maxDay=calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            if(day>maxDay){
                calendar.set(Calendar.DAY_OF_MONTH,maxDay)
            }else{
                calendar.set(Calendar.DAY_OF_MONTH,day)
            }
            // The last computed date can pass endTime and end the loop; this check keeps it out of
            // the list.
            if(calendar.getTimeInMillis()<=endTime)
                list.add(calendar.getTimeInMillis())
        }

        if(list.size>0){
            ztB_OTHER.zDATE = StorageTime.getSaveTime(startTime.toDouble())
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(startTime.toDouble()).toLong())
            ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(true)


            mySqliteOpenHelper?.updateZTB_OTHER(ztB_OTHER,true)
        }
        for (i in 0..list.size-1){
            ztB_OTHER.zDATE = StorageTime.getSaveTime(list[i])
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(list[i]).toLong())
            var hasAlarm=false
            if(i!=list.size-1) {
                ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(true)
                hasAlarm=true
            }else {
                ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(false)
                hasAlarm=false
            }
            if(ztB_OTHER.zATTRIBUTE4!=null&&ParsePlistUtils().getPlistNum(ztB_OTHER.zATTRIBUTE4!!)!="false"){

            }else{
                ztB_OTHER.zODOMETER = getOdomterData(StorageTime.getTime(ztB_OTHER.zDATE!!),ztB_AUTO).toDouble()
            }
            mySqliteOpenHelper?.insertZTB_OTHER(ztB_OTHER,hasAlarm)
        }
    }

    // Extends the recurring "other" entries of the current auto up to today.
    private fun insertzTB_Other(){

        // Runs all reads and writes inside one database transaction on a global coroutine. The
        // transaction is marked successful only after every entry is processed.
        GlobalScope.launch {
            mySqliteOpenHelper?.beginTransaction()
            // Loads the current auto's ZTB_OTHER rows ordered by ZDATE.
            var listZTB_OTHER=mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK,"ZDATE",0)
            // only the latest entry of each recurrence is marked "false"
            var showListZTB_OTHER= listZTB_OTHER.filter { it-> var flag=false
                if (it.zATTRIBUTE2!=null){
                    flag=ParsePlistUtils().getPlistNum(it.zATTRIBUTE2!!)=="false"
                }
                flag
            } as ArrayList<ZTB_OTHER>
            for(i in 0..showListZTB_OTHER.size-1){
                // zATTRIBUTE3 holds the latest occurrence's date; StorageTime converts it to epoch
                // milliseconds.
                var updateDate=ParsePlistUtils().getPlistDicNum(showListZTB_OTHER[i].zATTRIBUTE3!!).toDouble()
                var updateTime=StorageTime.getTime(updateDate)
                // Sets calendar to today's date (as of currentDate) at the entry's time of day.
                // Comparisons with updateTime then depend only on whole days.
                calendar.setTimeInMillis(currentDate)
                val nowDay=calendar.get(Calendar.DAY_OF_MONTH)
                val nowMonth=calendar.get(Calendar.MONTH)
                val nowYear=calendar.get(Calendar.YEAR)
                calendar.setTimeInMillis(updateTime)
                calendar.set(nowYear,nowMonth,nowDay)
                if(showListZTB_OTHER[i].zATTRIBUTE!=null&&showListZTB_OTHER[i].zATTRIBUTE!=null){
                    // zATTRIBUTE holds "type#n": type 1 daily, 2 weekly, 3 on the 1st and 15th, 4
                    // monthly, 5 yearly, with the interval n + 1. For example, "2#1" repeats every
                    // 14 days and "4#0" every month. split assumes both parts exist and are
                    // integers.
                    val listData=ParsePlistUtils().getPlistString(showListZTB_OTHER[i].zATTRIBUTE!!).split("#")
                    val type=listData[0].toInt()
                    val time=listData[1].toInt()+1
                    when(type){
                        1->{
                            // With an end date in zATTRIBUTE1, entries are filled only when the
                            // entry is before both today and the end date. The limit is today if
                            // today comes first, otherwise the end date.
                            if(showListZTB_OTHER[i].zATTRIBUTE1!=null){
                                var endTime=StorageTime.getTime(ParsePlistUtils().getPlistDicNum(showListZTB_OTHER[i].zATTRIBUTE1!!).toDouble())
                                if(calendar.getTimeInMillis()>updateTime&&updateTime<endTime){
                                    if(calendar.getTimeInMillis()<=endTime){
                                        endTime=calendar.getTimeInMillis()
                                        insertOtherData(updateTime,endTime,showListZTB_OTHER[i],time)
                                    }else{
                                        insertOtherData(updateTime,endTime,showListZTB_OTHER[i],time)
                                    }
                                }
                            }else{
                                // With no end date, the range ends today. The condition against
                                // today plus one day always holds, so only today > updateTime
                                // matters.
                                var endTime=calendar.getTimeInMillis()+(1*1000*60*60*24)
                                if(calendar.getTimeInMillis()<=endTime&&calendar.getTimeInMillis()>updateTime){
                                    insertOtherData(updateTime,calendar.getTimeInMillis(),showListZTB_OTHER[i],time)
                                }
                            }
                        }
                        2->{
                            if(showListZTB_OTHER[i].zATTRIBUTE1!=null){
                                var endTime=StorageTime.getTime(ParsePlistUtils().getPlistDicNum(showListZTB_OTHER[i].zATTRIBUTE1!!).toDouble())
                                if(calendar.getTimeInMillis()>updateTime&&updateTime<endTime){
                                    if(calendar.getTimeInMillis()<=endTime){
                                        endTime=calendar.getTimeInMillis()
                                        insertOtherData(updateTime,endTime,showListZTB_OTHER[i],7*time)
                                    }else{
                                        insertOtherData(updateTime,endTime,showListZTB_OTHER[i],7*time)
                                    }
                                }
                            }else{
                                var endTime=calendar.getTimeInMillis()+(1*1000*60*60*24)
                                if(calendar.getTimeInMillis()<=endTime&&calendar.getTimeInMillis()>updateTime){
                                    insertOtherData(updateTime,calendar.getTimeInMillis(),showListZTB_OTHER[i],7*time)
                                }
                            }
                        }
                        3->{
                            if(showListZTB_OTHER[i].zATTRIBUTE1!=null){
                                var endTime=StorageTime.getTime(ParsePlistUtils().getPlistDicNum(showListZTB_OTHER[i].zATTRIBUTE1!!).toDouble())
                                if(calendar.getTimeInMillis()>updateTime&&updateTime<endTime){
                                    if(calendar.getTimeInMillis()<=endTime){
                                        endTime=calendar.getTimeInMillis()
                                        insertOtherDataHalfMonth(updateTime,endTime,showListZTB_OTHER[i])
                                    }else{
                                        insertOtherDataHalfMonth(updateTime,endTime,showListZTB_OTHER[i])
                                    }
                                }
                            }else{
                                var endTime=calendar.getTimeInMillis()+(1*1000*60*60*24)
                                if(calendar.getTimeInMillis()<=endTime&&calendar.getTimeInMillis()>updateTime){
                                    // Unlike the daily and weekly branches, this passes today plus
                                    // one day as the limit, so an occurrence early tomorrow at the
                                    // entry's time can be included.
                                    insertOtherDataHalfMonth(updateTime,endTime,showListZTB_OTHER[i])
                                }
                            }
                        }
                        4->{

                            if(showListZTB_OTHER[i].zATTRIBUTE1!=null){
                                var endTime=StorageTime.getTime(ParsePlistUtils().getPlistDicNum(showListZTB_OTHER[i].zATTRIBUTE1!!).toDouble())
                                if(calendar.getTimeInMillis()>updateTime&&updateTime<endTime){
                                    if(calendar.getTimeInMillis()<=endTime){
                                        endTime=calendar.getTimeInMillis()
                                        insertOtherDataMonth(updateTime,endTime,showListZTB_OTHER[i],time)
                                    }else{
                                        insertOtherDataMonth(updateTime,endTime,showListZTB_OTHER[i],time)
                                    }
                                }
                            }else{
                                var endTime=calendar.getTimeInMillis()+(1*1000*60*60*24)
                                if(calendar.getTimeInMillis()<=endTime&&calendar.getTimeInMillis()>updateTime){
                                    insertOtherDataMonth(updateTime,endTime,showListZTB_OTHER[i],time)
                                }
                            }
                        }
                        5->{

                            if(showListZTB_OTHER[i].zATTRIBUTE1!=null){
                                var endTime=StorageTime.getTime(ParsePlistUtils().getPlistDicNum(showListZTB_OTHER[i].zATTRIBUTE1!!).toDouble())
                                if(calendar.getTimeInMillis()>updateTime&&updateTime<endTime){
                                    if(calendar.getTimeInMillis()<=endTime){
                                        endTime=calendar.getTimeInMillis()
                                        insertOtherDataMonth(updateTime,endTime,showListZTB_OTHER[i],12*time)
                                    }else{
                                        insertOtherDataMonth(updateTime,endTime,showListZTB_OTHER[i],12*time)
                                    }
                                }
                            }else{
                                var endTime=calendar.getTimeInMillis()+(1*1000*60*60*24)
                                if(calendar.getTimeInMillis()<=endTime&&calendar.getTimeInMillis()>updateTime){
                                    insertOtherDataMonth(updateTime,endTime,showListZTB_OTHER[i],12*time)
                                }
                            }
                        }
                    }
                }
            }
            mySqliteOpenHelper?.setTransactionSuccessful()
            mySqliteOpenHelper?.endTransaction()
        }
    }


    /**
     * Forwards the result to the fragment of the visible tab only, then may show a rewarded video.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(currentFragment==0){
            homeFragment.onActivityResult(requestCode,resultCode,data)
        }else if(currentFragment==1){
            fuelsFragment.onActivityResult(requestCode,resultCode,data)
        }else if(currentFragment==2){
            servicesFragment.onActivityResult(requestCode,resultCode,data)
        }else if(currentFragment==3){
            repairsFragment.onActivityResult(requestCode,resultCode,data)
        }else if(currentFragment==4){
            othersFragment.onActivityResult(requestCode,resultCode,data)
        }

        LogShow(this@MainActivity,"实际"+requestCode+"|||"+resultCode)
        // For request 1005 with result codes 1 to 4, it continues only while the record ad flag is
        // not set. It shows a rewarded video when Reward_Remaining (default 50) has reached 0 or
        // below and the video ad has finished loading.
        if(requestCode==1005&&(resultCode==1||resultCode==2||resultCode==3||resultCode==4)&&!Constants.getADFlag("com.velrevio.autoexpense.record",this@MainActivity)){
            val Reward_Remaining= spUtils.getValue("Reward_Remaining",50) as Int
            LogShow(this@MainActivity,"实际"+Reward_Remaining+"|||"+videoAdUtil?.isLoaded())
            if(Reward_Remaining<=0&&videoAdUtil?.isLoaded()!!){
                setRewardType(1)
                videoAdUtil?.showRewardAd()
            }
        }

    }

    /**
     * Restores four tab labels; the fuels label is left to HomeFragment's callback. It turns off
     * interstitials and hides the ad area while reward time remains or the ad flag is set. A
     * pending Dropbox update triggers one regeneration, and the flag is cleared first so it runs
     * once.
     */
    override fun onResume() {
        super.onResume()
        homellayout_tv.text = getString(R.string.home)
        servicesllayout_tv.text = getString(R.string.Services)
        repairsllayout_tv.text = getString(R.string.Repairs)
        othersllayout_tv.text = getString(R.string.Others)
        if(getReward_TimeLong()>0||adUtils.getADFlag(this)){
            Constants.showInterstitialAd = false
            adLayout.visibility = View.GONE
        }
        if(Constants.dropboxUpdate){
            Constants.dropboxUpdate=false
            insertzTB_Other()
        }
    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        System.exit(0)
    }

    /**
     * Advances the switch counter only while interstitials are enabled, and resets it to 0 when
     * they are off. At 2 it reports true and takes its next value from
     * adUtils.setmInterstitialAd(). A count of 3 or more falls back to 1. Callers shown ignore the
     * returned flag.
     */
    fun showInterstitialAd():Boolean{
        var isShowAd=false
        // the interstitial is shown on every second tab switch
        if(Constants.showInterstitialAd){
            clickNum=clickNum+1
            if(clickNum==2){
                LogUtils.d(TAG,"执行")
                isShowAd=true
                clickNum=adUtils.setmInterstitialAd()
            }else if(clickNum>=3){
                clickNum=1
            }
        }else{
            clickNum=0
        }
       return isShowAd
    }
}
