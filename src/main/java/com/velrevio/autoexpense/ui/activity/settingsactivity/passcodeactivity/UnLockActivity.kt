/*
 * Locks the app behind a four-digit passcode entered on a NumberKeyboardView and finishes once it
 * matches the value stored under "passCode" in shared preferences. Typed digits accumulate in
 * passcodeSb while the matching PassCodeView is filled or emptied, so the number of filled dots
 * tracks the buffer length. A wrong fourth digit clears the buffer and all the dots and shows a
 * retry message. Back is ignored, and stopping the activity finishes it.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity

import android.widget.TextView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.customview.NumberKeyboardView
import com.velrevio.autoexpense.customview.PassCodeView
import com.velrevio.autoexpense.ui.activity.BaseActivity

class UnLockActivity : BaseActivity() {
    lateinit var pvList: ArrayList<PassCodeView>
    internal lateinit var passcodeSb: StringBuilder
    lateinit var zpassword: String
    override fun lockActivity() {

    }

    override fun initData() {
        super.initData()
        passcodeSb = StringBuilder()
        // The stored passcode is read once here, so changes made while this screen is open are not
        // seen.
        zpassword = getMsharedPreferences().getString("passCode", "")!!
        // Ordered pc1 to pc4 so index i mirrors digit i+1; only the mismatch reset walks this
        // list.
        pvList = ArrayList()
        pvList.add(findViewById(R.id.pc1_pv))
        pvList.add(findViewById(R.id.pc2_pv))
        pvList.add(findViewById(R.id.pc3_pv))
        pvList.add(findViewById(R.id.pc4_pv))
    }

    override fun initView() {
        super.initView()
        initPasscodeView()
    }

    private fun initPasscodeView() {
        val passcodeKeyboardview: NumberKeyboardView = findViewById(R.id.passcode_keyboardview)
        passcodeKeyboardview.setOnNumberClickListener(object : NumberKeyboardView.OnNumberClickListener {
            override fun onNumberReturn(number: String) {
                // Ignores keys once four digits are held, so the buffer never exceeds the passcode
                // length.
                if (passcodeSb.length < 4) {
                    passcodeSb.append(number)
                    if (passcodeSb.length == 1) {
                        // The first digit of a new attempt clears the earlier mismatch message.
                        findViewById<TextView>(R.id.unlock_tv).text=""
                        findViewById<PassCodeView>(R.id.pc1_pv).setCodeShape(true)
                    } else if (passcodeSb.length == 2) {
                        findViewById<PassCodeView>(R.id.pc2_pv).setCodeShape(true)

                    } else if (passcodeSb.length == 3) {
                        findViewById<PassCodeView>(R.id.pc3_pv).setCodeShape(true)

                    } else if (passcodeSb.length == 4) {
                        findViewById<PassCodeView>(R.id.pc4_pv).setCodeShape(true)
                        if (passcodeSb.toString() == zpassword) {
                            passcodeCorrect()
                        } else {
                            // Resetting the buffer and all four dots lets the next key start a
                            // fresh attempt.
                            passcodeSb.delete(0, passcodeSb.length)
                            for (x in pvList) {
                                x.setCodeShape(false)
                            }
                            findViewById<TextView>(R.id.unlock_tv).text=getString(R.string.Thepasscodedoesnotmatchtryagain)
                        }
                    }
                }
            }

            override fun onNumberDelete() {
                if (passcodeSb.isNotEmpty()) {
                    passcodeSb.deleteCharAt(passcodeSb.length - 1)
                    // After a deletion, a length of n leaves dot n+1 unfilled; for example, going
                    // from 3 digits down to 2 empties pc3.
                    if (passcodeSb.length == 1) {
                        findViewById<PassCodeView>(R.id.pc2_pv).setCodeShape(false)

                    } else if (passcodeSb.length == 2) {
                        findViewById<PassCodeView>(R.id.pc3_pv).setCodeShape(false)

                    } else if (passcodeSb.length == 3) {
                        findViewById<PassCodeView>(R.id.pc4_pv).setCodeShape(false)

                    } else if (passcodeSb.length == 0) {
                        findViewById<PassCodeView>(R.id.pc1_pv).setCodeShape(false)

                    }
                }
            }
        })
    }

    private fun passcodeCorrect() {
        finish()

    }

    override fun initLayout(): Int {
        return R.layout.unlock_activity
    }

    // Back does nothing on the lock screen
    override fun onBackPressed() {

    }

    /**
     * The lock screen does not survive being hidden; it is finished whenever it is stopped.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }
}
