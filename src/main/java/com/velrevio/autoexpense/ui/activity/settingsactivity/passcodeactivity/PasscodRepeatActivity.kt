/*
 * Collects four digits from the number keyboard into passcodeSb and fills one PassCodeView per
 * digit. When the fourth digit arrives, checkPasscode compares them with zpassword. A match stores
 * or clears the passcode settings according to act, and for act 2 opens PassCodeActivity to take
 * the new code. A mismatch with act 4 sends the user back to PassCodeActivity; any other mismatch
 * clears the entry and shows a retry message.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity

import android.os.Bundle
import android.widget.TextView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.customview.NumberKeyboardView
import com.velrevio.autoexpense.customview.PassCodeView
import com.velrevio.autoexpense.ui.activity.BaseActivity

/**
 * Second passcode step, started by PassCodeActivity with "act": 4 = type the new code from
 * "passcode" again, 1 = type the current code to turn the passcode off, 2 = type the current code
 * to change it (PassCodeActivity then takes the new one).
 */
class PasscodRepeatActivity : BaseActivity() {
    /**
     * The four dots; the index of each is the position of its digit.
     */
    lateinit var pvList: ArrayList<PassCodeView>
    internal lateinit var passcodeSb: StringBuilder
    lateinit var zpassword: String
    var act = 0

    override fun initData() {
        super.initData()
        passcodeSb = StringBuilder()
        act = intent.getIntExtra("act", 0)
        // act 4 compares with the code just typed on PassCodeActivity, 1 and 2 with the stored one.
        zpassword = if (act == 4) intent.getStringExtra("passcode")!! else getMsharedPreferences().getString("passCode", "")!!
        pvList = ArrayList()
        pvList.add(findViewById(R.id.pc1_pv))
        pvList.add(findViewById(R.id.pc2_pv))
        pvList.add(findViewById(R.id.pc3_pv))
        pvList.add(findViewById(R.id.pc4_pv))
    }

    override fun initView() {
        super.initView()
        findViewById<NumberKeyboardView>(R.id.passcode_keyboardview).setOnNumberClickListener(object : NumberKeyboardView.OnNumberClickListener {
            override fun onNumberReturn(number: String) {
                // Digits past the fourth are ignored, and the fourth digit triggers the check.
                if (passcodeSb.length < 4) {
                    passcodeSb.append(number)
                    if (passcodeSb.length == 1) {
                        findViewById<TextView>(R.id.unlock_tv).text = ""
                    }
                    // After the third digit, for example, the length is 3 and dot index 2 is
                    // filled.
                    pvList[passcodeSb.length - 1].setCodeShape(true)
                    if (passcodeSb.length == 4) {
                        checkPasscode()
                    }
                }
            }

            override fun onNumberDelete() {
                if (passcodeSb.isNotEmpty()) {
                    passcodeSb.deleteCharAt(passcodeSb.length - 1)
                    // After the delete, the length equals the index of the dot that was freed.
                    pvList[passcodeSb.length].setCodeShape(false)
                }
            }
        })
    }

    private fun checkPasscode() {
        if (passcodeSb.toString() == zpassword) {
            if (act == 4) {
                // act 4 saves the new code and turns autolock on. act 1 only turns autolock off
                // and leaves the stored code. act 2 writes nothing here.
                getMEditor().putString("passCode", zpassword)
                getMEditor().putInt("zAutolock", 1)
            } else if (act == 1) {
                getMEditor().putInt("zAutolock", 0)
            }
            getMEditor().commit()
            if (act == 2) {
                val bundle = Bundle()
                bundle.putInt("act", 2)
                startActivityIntent(PassCodeActivity::class.java, bundle)
            }
            finish()
        } else if (act == 4) {
            // PassCodeActivity shows the mismatch error when it is opened again with act 4.
            val bundle = Bundle()
            bundle.putInt("act", 4)
            startActivityIntent(PassCodeActivity::class.java, bundle)
            finish()
        } else {
            // The entry is reset so the next four digits start a new attempt.
            passcodeSb.delete(0, passcodeSb.length)
            for (x in pvList) {
                x.setCodeShape(false)
            }
            findViewById<TextView>(R.id.unlock_tv).text = getString(R.string.Thepasscodedoesnotmatchtryagain)
        }
    }

    override fun initLayout(): Int {
        return R.layout.unlock_activity
    }
}
