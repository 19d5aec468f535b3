/*
 * Base Fragment that subclasses extend by returning a layout id from InitLayout and overriding the
 * initData and initView hooks. onAttach stores the context, the activity, the database helper and
 * a SharedPreferences editor. onCreateView then inflates the layout and builds the error dialog,
 * and onViewCreated runs initData before initView and only then sets isCreated. The havePurchased
 * flag is re-read from Constants.getADFlag on resume and whenever the fragment is shown again. The
 * remaining helpers handle navigation, dialog sizing and coloured text spans.
 */
package com.velrevio.autoexpense.ui.fragment

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.VideoAdUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils

abstract class BaseFragment : Fragment() {
    /**
     * Both timestamps start at the moment this instance is constructed.
     */
    var reportStartTime: Long = System.currentTimeMillis()           //记录开始时间
    var reportEndTime: Long = System.currentTimeMillis()             //记录结束时间
    /**
     * This flag stays false until onViewCreated has finished both initData and initView, so it
     * marks when the subclass views are bound.
     */
    var isCreated = false

    /**
     * The runtime class name is used, so each subclass logs under its own concrete name.
     */
    var TAG: String = javaClass.name
    var topActivityName = ""    //顶层页面名称
    lateinit var mContext: Context
    lateinit var mActivity: Activity
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * onDestroy clears its queue.
     */
    var fHandler: Handler = Handler()
    /**
     * These dialog views are assigned only in initVideoDialog, and reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var videoDialogView: View
    lateinit var videoDialog: AlertDialog
    lateinit var adTipsTv: TextView
    lateinit var videoDialogTv: TextView
    lateinit var watchLLayout: LinearLayout
    lateinit var closeAdIv: ImageView
    lateinit var purchaseAdLLayout: LinearLayout
    lateinit var purchaseTv: TextView
    lateinit var watchVideoTv: TextView
    var removeAds = false
    var isPurchase = false
    var isClickPurchase = false
    var havePurchased = false

    //奖励广告参数
    lateinit var rewardName: String
    var skuName = ""
    var Reward_CarsNum = 1
    var Reward_ChancesNum = 1
    var Reward_RemainingNum = 50
    var Reward_TimeLong = 0L
    lateinit var mySqliteOpenHelper: MySqliteOpenHelper
    lateinit var videoAdUtil: VideoAdUtil
    lateinit var errorDialog: DialogUtils.NoteDialog

    //存储数据
    lateinit var preferences: SharedPreferences
    lateinit var mEditor: SharedPreferences.Editor

    /**
     * Returns the layout resource id that onCreateView inflates.
     */
    abstract fun InitLayout(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = activity!!
        // The helper comes from a shared getInstance call, and the !! makes a null result fail
        // right away during attach.
        mySqliteOpenHelper = MySqliteOpenHelper.getInstance(mContext)!!
        //存储数据
        preferences = mContext.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        mEditor = preferences.edit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Because the root is null, the layout_ attributes on the root element of the layout file
        // are not resolved against the container.
        val view = inflater.inflate(InitLayout(), null)
        initVideoAd()

        // Product id used by dialogPurchase; onResume passes the same literal to getADFlag.
        skuName = "com.velrevio.autoexpense.record"
        //错误Dialog
        errorDialog = DialogUtils().getNoteDialog(mContext)
        errorDialog.enterTv.setOnClickListener { errorDialog.disMiss() }

        initPayUtil()
        return view
    }

    //初始化奖励视频
    private fun initVideoAd() {
    }

    //初始化内购
    private fun initPayUtil() {

    }

    /**
     * The dialog is not cancelable, so only its three controls close it: watch dismisses and shows
     * the reward ad, close dismisses, and purchase dismisses and calls dialogPurchase.
     */
    private fun initVideoDialog() {
        videoDialogView = layoutInflater.inflate(R.layout.videodialoglayout, null)
        val builder = AlertDialog.Builder(mContext, R.style.dialogNoBg)
        watchLLayout = videoDialogView.findViewById(R.id.watchvideo_llayout)
        purchaseAdLLayout = videoDialogView.findViewById(R.id.adpurchase_llayout)
        closeAdIv = videoDialogView.findViewById(R.id.closedialog_iv)
        videoDialogTv = videoDialogView.findViewById(R.id.videodialog_tv)
        adTipsTv = videoDialogView.findViewById(R.id.adtips_tv)
        purchaseTv = videoDialogView.findViewById(R.id.purchase_tv)
        watchVideoTv = videoDialogView.findViewById(R.id.watchvideo_tv)
        videoDialog = builder.setView(videoDialogView)
            .setCancelable(false)
            .create()

        watchLLayout.setOnClickListener {
            videoDialog.dismiss()
            // videoAdUtil must be assigned before this tap, or the lateinit read throws.
            videoAdUtil.showRewardAd()
        }
        //关闭Dialog
        closeAdIv.setOnClickListener { videoDialog.dismiss() }

        //购买广告
        purchaseAdLLayout.setOnClickListener {
            videoDialog.dismiss()
            dialogPurchase()
        }
    }

    /**
     * Open so subclasses can replace the purchase flow; the default passes skuName to
     * launchPurchase.
     */
    open fun dialogPurchase() {
        launchPurchase(skuName)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs first so that initView can fill the views from the loaded data.
        initData()
        initView(view)
        isCreated = true
    }

    open fun setPurchaseInfo() {}

    open fun initView(view: View) {}
    open fun initData() {}

    open fun changeData() {}

    fun setToast(string: String) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
    }

    //页面跳转
    fun startActivityIntent(cls: Class<out Activity>, bundle: Bundle?) {
        try {
            (activity as MainActivity).startActivityResult(cls, bundle, 1005)
        } catch (e: Exception) {
            val intent = Intent()
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            intent.setClass(context!!, cls)
            startActivity(intent)
        }
    }

    //页面跳转
    fun startActivityResult(cls: Class<Activity>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent()
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        intent.setClass(context!!, cls)
        startActivityForResult(intent, requestCode)
    }
    open fun setTimeData(startTime: Long, endTime: Long, selectType:Int) {}
    open fun setFragmentLogNum(logNum: Int) {}
    override fun onDestroy() {
        super.onDestroy()
        // Passing a null token removes every pending callback and message, so posted work cannot
        // run after destroy.
        if (fHandler != null) {
            fHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * The dialog is shown first, then its window is adjusted. When the array has more than one
     * entry, the first two gravities are OR-ed and the rest are ignored. Width and height are
     * fractions of the screen, so 0.8 on a 1080 px wide display gives 864 px. The x and y offsets
     * are given in dp and converted to px.
     */
    fun showDialog(dialog: AlertDialog, gravitys: Array<Int>, width: Float, height: Float, x: Float, y: Float) {
        dialog.show()
        if(gravitys.size > 1)
            dialog.window!!.setGravity(gravitys[0] or gravitys[1])
        else
            dialog.window!!.setGravity(gravitys[0])
        val mWindow = dialog.window!!
        val lp = mWindow.attributes
        lp.height = (DensityUtil.getDisplayMetricsHeight(mContext) * height).toInt()
        lp.width = (DensityUtil.getDisplayMetricsWidth(mContext) * width).toInt()
        lp.x = DensityUtil.dip2px(mContext, x)
        lp.y = DensityUtil.dip2px(mContext, y)
        dialog.window!!.attributes = lp
    }

    /**
     * Colours the first occurrence of replaceString blue and sets it to 15dp. For example, "Watch
     * 1 video" with "1" gives index 6 and a span from 6 to 7. If replaceString is absent, indexOf
     * returns -1 and setSpan throws.
     */
    fun setSpanText(content: String, textView: TextView, replaceString: String) {
        val index = content.indexOf(replaceString)
        val spannableString = SpannableString(content)
        val span = ForegroundColorSpan(resources.getColor(R.color.colorBlue))
        spannableString.setSpan(span, index, index + replaceString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val absoluteSizeSpan = AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 15f))
        spannableString.setSpan(absoluteSizeSpan, index, index + replaceString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    //Span Text
    fun setVideoDialogText(content: String, textView: TextView, replaceString: String) {
        val index = content.indexOf(replaceString)
        val spannableString = SpannableString(content)
        val span = ForegroundColorSpan(resources.getColor(R.color.colorBlue))
        spannableString.setSpan(span, index, index + replaceString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(span, index, index + replaceString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    //判断，是否在后台
    fun isApplicationBroughtToBackground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = am.getRunningTasks(1)
        if (!tasks.isEmpty()) {
            val topActivity = tasks[0].topActivity
            topActivityName = topActivity!!.className
            if (topActivity.packageName != context.packageName) {
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        try {
            // requireContext throws when the fragment is detached; the exception is swallowed and
            // havePurchased keeps its previous value.
            havePurchased = Constants.getADFlag("com.velrevio.autoexpense.record", requireContext())
        } catch (e: Exception) {
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide and show transactions do not call onResume, so the purchase flag is refreshed here
        // whenever the fragment becomes visible again.
        if (!isHidden) {
            try {
                havePurchased = Constants.getADFlag("com.velrevio.autoexpense.record", requireContext())
            } catch (e: Exception) {
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Sets both the in-progress and the tapped purchase flags to true.
     */
    fun launchPurchase(purchaseName: String) {
        isPurchase = true
        isClickPurchase = true
    }


    /**
     * This reuses the errorDialog built in onCreateView, so calling it before the view exists
     * throws. The dialog is centred at 70% of the screen width.
     */
    fun showErrorDialog(string: String) {
        errorDialog.titleTv.text = getString(R.string.Note)
        errorDialog.enterTv.text = getString(R.string.OK)
        errorDialog.contentTv.text = string
        SystemUtil.showDialog(
            mActivity,
            errorDialog.dialog,
            intArrayOf(Gravity.CENTER),
            0.7f,
            0.0f,
            0.0f,
            0.0f
        )
    }

    /**
     * Delegates to the host BaseActivity. If the host is a different type, the cast exception is
     * swallowed and nothing is shown.
     */
    fun showVideoDialog(rewardName: String) {
        try {
            (activity as BaseActivity).showVideoDialog(rewardName)
        } catch (e: Exception) {
        }
    }
}
