/*
 * Runs the screen for entering a new four-digit passcode or managing an existing one, along with
 * the auto-lock delay and the fingerprint switch. initData builds two parallel eight-entry lists
 * of labels and millisecond delays and reads the stored zAutolock flag. initView uses them to fill
 * a wheel picker shown in a bottom popup, then wires the clicks, picker, fingerprint switch and
 * keypad. zAutolock picks the layout: 0 shows the entry keypad and 1 shows the close and change
 * cards. On the fourth digit, or on close or change, it starts PasscodRepeatActivity with an "act"
 * extra and finishes itself shortly after, while picker and switch changes are committed to shared
 * preferences at once.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Typeface
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.customview.NumberKeyboardView
import com.velrevio.autoexpense.customview.PassCodeView
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.suke.widget.SwitchButton
import com.weigan.loopview.LoopView

class PassCodeActivity : BaseActivity() {


    /**
     * Digits typed so far, never longer than 4; its length decides which of the four dots is
     * filled.
     */
    internal lateinit var passcodeSb :StringBuilder
    /**
     * 1 shows the management layout with the close and change cards; 0 shows the entry keypad.
     * Other values match neither branch in setOnclick.
     */
    var zAutolock = 0
    /**
     * Display labels for the wheel; index i pairs with lockTimeList[i].
     */
    lateinit var timeList :ArrayList<String>
    /**
     * Auto-lock delays in milliseconds, in the same order and length (8) as timeList; the picked
     * entry is stored under "lockTime".
     */
    lateinit var lockTimeList :ArrayList<Long>
    lateinit var lockTimeLoopView:LoopView
    /**
     * Created on the first tap of the lock-time row and reused after that; it stays null until
     * then, which is why showPassCodeView and finish check it.
     */
    var popupWindow :PopupWindow? = null
    lateinit var popupView:View
    internal var timePickerSelect:Int = 0
    /**
     * Set only when the API level is at least M and fingerprint hardware is detected.
     */
    internal var haveFingerprint : Boolean = false
    override fun initData() {
        super.initData()
        passcodeSb = StringBuilder()
        // Opened with an "act" (2 after the current code, 4 after a mismatch) it takes a new code
        // while the stored one stays in force.
        zAutolock = if (intent.getIntExtra("act", 0) != 0) 0 else getMsharedPreferences().getInt("zAutolock",0)

        timeList = arrayListOf(getString(R.string.Immediately)
                , String.format(getString(R.string.After1minute))
                , String.format(getString(R.string.Afterminutes,"2"))
                , String.format(getString(R.string.Afterminutes,"5"))
                , String.format(getString(R.string.Afterminutes,"10"))
                , String.format(getString(R.string.Afterminutes,"15"))
                , String.format(getString(R.string.Afterminutes,"30"))
                , String.format(getString(R.string.After1hour))
        )



        lockTimeList = arrayListOf()
        // Example: index 3 holds 5 * 60000 = 300000 ms, paired with the five-minute label at
        // timeList[3].
        var minute : Long = 60000
        lockTimeList.add(0)
        lockTimeList.add(1*minute)
        lockTimeList.add(2*minute)
        lockTimeList.add(5*minute)
        lockTimeList.add(10*minute)
        lockTimeList.add(15*minute)
        lockTimeList.add(30*minute)
        lockTimeList.add(60*minute)
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.back_tv).text = getString(R.string.Settings)
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.SetPasscode)
        findViewById<TextView>(R.id.right_tv).text = getString(R.string.Cancel)
        findViewById<LinearLayout>(R.id.right_llayout).visibility = View.GONE
        findViewById<TextView>(R.id.right_tv).visibility = View.VISIBLE


        popupView = layoutInflater.inflate(R.layout.scale_popwindow,null)
        popupView.findViewById<ImageView>(R.id.line_iv).visibility = View.GONE
        lockTimeLoopView = popupView.findViewById<LoopView>(R.id.scale_lpv)
        // Replaces the wheel's private paint fields by reflection, giving the centred item an
        // anti-aliased default-typeface paint and the outer items a grey paint; getDeclaredField
        // throws NoSuchFieldException if LoopView has no field of that name, and nothing here
        // catches it.
        val paintCenterText = lockTimeLoopView.javaClass.getDeclaredField("paintCenterText");
        paintCenterText.isAccessible = true
        val centerTextPaint = Paint()
        centerTextPaint.isAntiAlias = true
        centerTextPaint.typeface = Typeface.DEFAULT
        paintCenterText.set(lockTimeLoopView,centerTextPaint)
        val paintOuterText = lockTimeLoopView.javaClass.getDeclaredField("paintOuterText");
        paintOuterText.isAccessible = true
        val outTextPaint = Paint()
        outTextPaint.color = 0xFFAFAFAF.toInt()
        paintOuterText.set(lockTimeLoopView,outTextPaint)
        lockTimeLoopView.setItems(timeList)
        // Finds the stored delay in lockTimeList to preselect the wheel and its label. With no
        // saved value, the default 0 matches index 0 (Immediately). A stored value not in the list
        // leaves the wheel at its default and passcode_tv unchanged.
        for (i in lockTimeList.indices){
            if(getMsharedPreferences().getLong("lockTime",0) == lockTimeList[i]){
                lockTimeLoopView.setInitPosition(i)
                findViewById<TextView>(R.id.passcode_tv).text = timeList[i]
                break
            }
        }

        // setOnclick reads zAutolock, and initLoopView needs lockTimeLoopView assigned above.
        setOnclick()
        initLoopView()
        initFingerprint()
        initPassCodeView()
    }

    private fun setOnclick() {
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.right_tv).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.passcode_llayout).setOnClickListener {
            setUpWindow()
        }
        findViewById<RelativeLayout>(R.id.nocode_rlayout).setOnClickListener {
            showPassCodeView()
        }
        // "act": 1 = close passcode, 2 = change passcode, 4 = set passcode / mismatch
        findViewById<CardView>(R.id.closecode_cv).setOnClickListener {
            var bundle = Bundle()
            bundle.putInt("act",1)
            goToPassCodeRepaetAct(bundle)
        }
        findViewById<CardView>(R.id.changecode_cv).setOnClickListener {
            var bundle = Bundle()
            bundle.putInt("act",2)
            goToPassCodeRepaetAct(bundle)
        }
        // With act 4, the error text shows and the keypad is animated in here. The
        // showPassCodeView call below then finds it already VISIBLE and does not animate it a
        // second time.
        if(zAutolock == 0){
            if(this.intent != null && this.intent.extras != null && this.intent.extras!!.getInt("act") == 4){
                findViewById<TextView>(R.id.errorpasscode_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.errorpasscode_tv).text = getString(R.string.Thepasscodedoesnotmatchtryagain)
                var animation : Animation = AnimationUtils.loadAnimation(baseContext, R.anim.up_out)
                findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).startAnimation(animation)
                findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.nocode_rlayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.havecode_layout).visibility = View.GONE
            findViewById<TextView>(R.id.right_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.title_tv).text = getString(R.string.SetPasscode)
            showPassCodeView()
        }else if(zAutolock == 1){
            findViewById<RelativeLayout>(R.id.nocode_rlayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.havecode_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.right_tv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.title_tv).text = getString(R.string.PasscodeSetting)
        }
    }

    private fun initLoopView() {

        lockTimeLoopView.setTextSize(18f)
        lockTimeLoopView.setNotLoop()

        // Each item the wheel settles on is stored at once; for example, item 7 writes 3600000
        // under "lockTime" and shows timeList[7].
        lockTimeLoopView.setListener({
            timePickerSelect = it

            findViewById<TextView>(R.id.passcode_tv).text = timeList[it]
            getMEditor().putLong("lockTime",lockTimeList[it])
            getMEditor().commit()
        })
    }

    private fun initFingerprint() {
        // The && short-circuits, so checkFingerModule, which requires API M, is never reached on
        // older versions.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && checkFingerModule()){
            findViewById<LinearLayout>(R.id.touchid_llayout).visibility = View.VISIBLE
            haveFingerprint = true
        }else{
            findViewById<LinearLayout>(R.id.touchid_llayout).visibility = View.INVISIBLE
        }
        // The switch shows the stored preference even when the row is hidden for lack of hardware.
        if(getMsharedPreferences().getBoolean("useFingerprint", false)){
            findViewById<SwitchButton>(R.id.touchid_swb).setChecked(true)
        }else{
            findViewById<SwitchButton>(R.id.touchid_swb).setChecked(false)
        }

        // The listener is attached after setChecked, so restoring the saved state above does not
        // write the preference back.
        findViewById<SwitchButton>(R.id.touchid_swb).setOnCheckedChangeListener(
                object : SwitchButton.OnCheckedChangeListener{
                    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                        if(isChecked){
                            getMEditor().putBoolean("useFingerprint",true)
                        }else{
                            getMEditor().putBoolean("useFingerprint",false)
                        }
                        getMEditor().commit()
                    }
                }
        )

    }

    private fun initPassCodeView(){
        findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).setOnNumberClickListener(object : NumberKeyboardView.OnNumberClickListener{
            override fun onNumberReturn(number: String) {
                // Input past four digits is ignored; the fourth digit fills the last dot and sends
                // the code with act 4 to the repeat screen.
                if(passcodeSb.length < 4){
                    passcodeSb.append(number)
                    if(passcodeSb.length == 1){
                        // The first digit hides any mismatch message shown by setOnclick.
                        findViewById<TextView>(R.id.errorpasscode_tv).visibility = View.GONE
                        findViewById<PassCodeView>(R.id.pc1_pv).setCodeShape(true)
                    }else if(passcodeSb.length == 2){
                        findViewById<PassCodeView>(R.id.pc2_pv).setCodeShape(true)
                    }else if(passcodeSb.length == 3){
                        findViewById<PassCodeView>(R.id.pc3_pv).setCodeShape(true)
                    }else if(passcodeSb.length == 4){
                        findViewById<PassCodeView>(R.id.pc4_pv).setCodeShape(true)
                        var bundle = Bundle()
                        bundle.putString("passcode",passcodeSb.toString())
                        bundle.putInt("act",4)
                        goToPassCodeRepaetAct(bundle)
                    }
                }
            }

            override fun onNumberDelete() {
                if(passcodeSb.length > 0){

                    // After removal, the new length n clears dot n+1; for example, deleting from 3
                    // digits leaves 2 and empties pc3. Delete on an empty buffer does nothing.
                    passcodeSb.deleteCharAt(passcodeSb.length - 1)
                    if(passcodeSb.length == 1){
                        findViewById<PassCodeView>(R.id.pc2_pv).setCodeShape(false)
                    }else if(passcodeSb.length == 2){
                        findViewById<PassCodeView>(R.id.pc3_pv).setCodeShape(false)
                    }else if(passcodeSb.length == 3){
                        findViewById<PassCodeView>(R.id.pc4_pv).setCodeShape(false)
                    }else if(passcodeSb.length == 0){
                        findViewById<PassCodeView>(R.id.pc1_pv).setCodeShape(false)

                    }

                }
            }
        })
    }

    private fun goToPassCodeRepaetAct(bundle : Bundle){
        startActivityIntent(PasscodRepeatActivity::class.java,bundle)
        // finish runs 370 ms later through the base handler rather than at once, and the finish
        // override dismisses the popup if it is showing.
        getMHandler().postDelayed(object : Runnable{
            override fun run() {
                finish()
            }
        },370)
    }

    override fun initLayout(): Int {
        return R.layout.passcode_activity
    }

    private fun setUpWindow(){

        // Tapping the lock-time row toggles the popup; opening it hides the keypad, while
        // showPassCodeView does the reverse.
        if(popupWindow == null){
            popupWindow = PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow!!.setAnimationStyle(R.style.PopupAnimation)
        }
        if(popupWindow!!.isShowing){
            popupWindow!!.dismiss()
        }else{
            popupWindow!!.showAtLocation(findViewById<TextView>(R.id.passcode_tv), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,0,0)
            dismissPassCodeView()
        }


    }
    private fun showPassCodeView(){
        if(popupWindow != null){
            if(popupWindow!!.isShowing){
                popupWindow!!.dismiss()
            }
        }
        // The visibility check keeps repeated calls from restarting the slide-in animation.
        if(findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).visibility == View.GONE){
            var animation : Animation = AnimationUtils.loadAnimation(baseContext, R.anim.up_out)
            findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).startAnimation(animation)
            findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).visibility = View.VISIBLE
        }

    }
    private fun dismissPassCodeView(){
        // Mirrors showPassCodeView: slides the keypad out only if it is currently visible.
        if(findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).visibility == View.VISIBLE){
            var animation : Animation = AnimationUtils.loadAnimation(baseContext, R.anim.down_in)
            findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).startAnimation(animation)
            findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).visibility = View.GONE
        }

    }

    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkFingerModule() :Boolean{
        var result = false
        try{
            // Any exception while fetching or querying the service yields false, which hides the
            // fingerprint row.
            var fingerprintManager = getSystemService("fingerprint") as FingerprintManager
            result = fingerprintManager.isHardwareDetected
        }catch (E : Exception){
            result = false
        }
        return result
    }

    override fun finish() {
        // Back, Cancel and the delayed finish all come through this override, so an open popup is
        // dismissed before the activity finishes.
        if(popupWindow != null){
            if(popupWindow!!.isShowing){
                popupWindow!!.dismiss()
            }
        }
        super.finish()
    }
}
