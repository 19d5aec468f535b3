/*
 * Asks the user to verify a fingerprint, finishing itself on success or handing over to
 * UnLockActivity for the passcode. On API 28 and up, initData only obtains
 * FingerprintManagerCompat, and onResume starts a compat authentication with a fresh
 * CancellationSignal. On API 23 to 27, initData authenticates directly through FingerprintManager
 * with MyCallBack. initView shows the prompt dialog, whose button cancels the compat request on
 * API 28 and up, opens UnLockActivity and finishes. Stopping the activity always finishes it.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity

import android.annotation.TargetApi
import android.hardware.fingerprint.FingerprintManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity

class FingerprintActivity : BaseActivity() {
    lateinit var mfingerprintManager: FingerprintManager
    /**
     * Created in setFingerprintManagerCompat, so the cancel button on API 28 and up relies on
     * onResume having run first.
     */
    lateinit var cancelSignal: CancellationSignal
    lateinit var compat: FingerprintManagerCompat
    override fun lockActivity() {

    }

    override fun initData() {
        super.initData()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            compat = FingerprintManagerCompat.from(this)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mfingerprintManager = getFingerprintManager()
            // No cancellation signal is passed, so this request runs until the system ends it, and
            // results go to MyCallBack.
            mfingerprintManager.authenticate(null, null, 0, MyCallBack(), null)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    public fun getFingerprintManager(): FingerprintManager {
        try {
            return this.getSystemService(FINGERPRINT_SERVICE) as FingerprintManager
        } catch (e: Exception) {
        }
        // Reached only when the lookup or the cast throws, which turns any such failure into a
        // NullPointerException.
        throw NullPointerException()
    }

    override fun initView() {
        super.initView()
        getErrorDialog().enterTv.text = getString(R.string.Cancel)
        val string = getString(R.string.Presshomebuttontoverifyfingerprint)
        showErrorDialog(string)
        getErrorDialog().enterTv.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cancelSignal.cancel()
            }
            startActivityIntent(UnLockActivity::class.java,null)
            finish()

        }
    }
    /**
     * Starts a new compat authentication on each call and replaces cancelSignal, so compat must
     * already be set by initData.
     */
    fun setFingerprintManagerCompat(){
         cancelSignal=CancellationSignal()
         compat.authenticate(null, 0, cancelSignal,  object: FingerprintManagerCompat.AuthenticationCallback() {
             override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {

             }

             override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
                 finish()

             }

             // On this path a single unrecognised finger ends fingerprint login and hands over to
             // the passcode screen.
             override fun onAuthenticationFailed() {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                     cancelSignal.cancel()
                 }
                 startActivityIntent(UnLockActivity::class.java,null)
                 finish()

             }
         }, null)
    }
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          setFingerprintManagerCompat()
        }
    }

    @TargetApi(23)
    inner class MyCallBack : FingerprintManager.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {

            super.onAuthenticationError(errorCode, errString)
            // 7: locked out after too many failed attempts
            if (errorCode == 7) {
                showErrorDialog(getString(R.string.Failed))

            }
        }

        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
            super.onAuthenticationHelp(helpCode, helpString)
        }

        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            finish()

        }

        /**
         * Unlike the compat path, a rejected finger only calls super here, so the user can try
         * again.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
        }
    }
    override fun initLayout(): Int {
        return R.layout.fingerprint_activity
    }

    /**
     * Leaving the screen, for example by pressing home, ends the activity rather than keeping a
     * hidden prompt in the back stack.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }
}
