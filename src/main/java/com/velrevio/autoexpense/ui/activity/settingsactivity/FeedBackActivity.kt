/*
 * Shows a feedback form prefilled with the device model, system version and app version, and
 * passes it to an email helper when Send is tapped. initData builds the prefilled text and places
 * the cursor at its end. initView sets the title, the cancel and send handlers, and soft-input
 * handling on the root layout.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SmsUtils
import com.velrevio.autoexpense.utils.SystemUtil

class FeedBackActivity : BaseActivity() {
    /**
     * Label for the model line. initData picks it from the saved Language preference.
     */
    var model = ""


    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_tv).text = String.format(getString(R.string.Support), getString(R.string.app_name))
        findViewById<TextView>(R.id.send_tv).setOnClickListener {
            SmsUtils.sendNoAttachmentsEmail(this, String.format(getString(R.string.Support), getString(R.string.app_name)), findViewById<EditText>(R.id.feedback_et))
        }
        setSoftInput(findViewById<LinearLayout>(R.id.root_llayout))
    }

    override fun initData() {
        super.initData()
        // A Language value of 7 selects the AppSupportModel string instead of Model. The value is
        // 0 when the preference is unset.
        if (msharedPreferences.getInt("Language", 0) == 7) {
            model = getString(R.string.AppSupportModel)
        } else {
            model = getString(R.string.Model)
        }
        findViewById<EditText>(R.id.feedback_et).setText(model+ ": " + SystemUtil.getSystemModel()+"\n" + getString(R.string.Version) + ": " + SystemUtil.getSystemVersion() + "\n" +getString(R.string.App) + ": " + SystemUtil.getAppVersion(baseContext)+ "\n" +getString(R.string.Feedbackhere) + ": ")
        // Focusing the field and selecting at its text length puts the caret after the final
        // Feedbackhere label, ready for typing.
        findViewById<EditText>(R.id.feedback_et).requestFocus()
        findViewById<EditText>(R.id.feedback_et).setSelection(findViewById<EditText>(R.id.feedback_et).text.length)
    }

    override fun initLayout(): Int {
        return R.layout.feedback_activity
    }
}
