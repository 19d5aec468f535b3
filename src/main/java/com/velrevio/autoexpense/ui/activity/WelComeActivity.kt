/*
 * Splash screen that marks "isbackground" true and then waits for Constants.copyDbFlag, checking
 * once a second. It then waits for Constants.isShowingOpenAd to clear, checking every two seconds,
 * before it opens MainActivity and finishes.
 */
package com.velrevio.autoexpense.ui.activity

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity

class WelComeActivity : BaseActivity() {
    override fun initData() {
        super.initData()
        mEditor.putBoolean("isbackground", true)
        mEditor.commit()
        startMainActivity()
    }

    private fun startMainActivity() {
        // The check re-posts itself with no limit and writes the flag again on each tick, so the
        // screen stays open until copyDbFlag becomes true.
        mHandler.postDelayed({
            mEditor.putBoolean("isbackground", true)
            mEditor.commit()
            if (Constants.copyDbFlag) {
                startNext()
            } else {
                startMainActivity()
            }
        }, 1000)
    }

    private fun intentActivity() {
        startActivityIntent(
            MainActivity().javaClass,
            null
        )
        overridePendingTransition(R.anim.default_anim_first, android.R.anim.fade_out)
        // This activity finishes 360 ms after MainActivity is started.
        mHandler.postDelayed({ finish() }, 360)
    }

    override fun onStop() {
        super.onStop()
    }

    private fun startNext() {
        // The first check runs only after 2000 ms, so at least two more seconds pass even when no
        // ad is showing.
        mHandler.postDelayed({
            if (!Constants.isShowingOpenAd) {
                Constants.welcomeAdFlag = false
                intentActivity()
            } else {
                startNext()
            }
        }, 2000)
    }

    override fun initLayout(): Int {
        return R.layout.welcome_activity
    }

    override fun lockActivity() {
    }
}
