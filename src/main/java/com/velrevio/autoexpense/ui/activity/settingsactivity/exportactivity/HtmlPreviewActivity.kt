/*
 * Shows an HTML string passed in the "html" intent extra in a WebView, with an email button that
 * attaches the matching .html file from the app's private files directory. initView loads
 * htmlString, so initData must have filled it first. Tapping email first updates the
 * "Reward_Chances" preference, then sets isSend and starts the email helper. When the email app
 * covers this screen, onStop sees isSend, sets result code 2 and finishes.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.exportactivity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SmsUtils
import java.io.File

class HtmlPreviewActivity : BaseActivity() {
    var htmlString: String =""
    var isSend=false
    override fun initData() {
        super.initData()
        // Both !! throw if the intent has no extras or no "html" string, so every caller must
        // supply it.
        htmlString=intent.extras!!.getString("html")!!
    }
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title_tv).text=getString(R.string.Preview)
        // Used only to build the attachment path and the name passed to the email helper; a
        // missing extra leaves it null.
        val htmlName = intent.extras!!.getString("htmlName")
        findViewById<ImageView>(R.id.toolbarright_iv).visibility=View.INVISIBLE
        findViewById<ImageView>(R.id.toolbarright_iv1).setImageDrawable(resources.getDrawable(R.drawable.nav_btn_email2x))
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.toolbarright_iv1).setOnClickListener {
            // Counter defaults to 1 when unset; unless getADFlag is true for the export key it is
            // decremented and committed synchronously, e.g. a stored 3 becomes 2 and an unset key
            // becomes 0.
            reward_ChancesNum = msharedPreferences.getInt("Reward_Chances", 1)
            if (!Constants.getADFlag("com.velrevio.autoexpense.export",this)) {
                mEditor.putInt("Reward_Chances", reward_ChancesNum-1)
                mEditor.commit()
            }
            isSend=true
            // For htmlName "report" the attachment is
            // /data/data/com.velrevio.autoexpense/files/report.html.
            SmsUtils.sendAttachmentEmail(this,"/data/data/com.velrevio.autoexpense/files${File.separator}${htmlName}.html",htmlName)
        }
        findViewById<WebView>(R.id.html_wv).setBackgroundColor(Color.TRANSPARENT);
        findViewById<WebView>(R.id.html_wv).alpha =0.5f
        // Empty base and history URLs render the string directly as UTF-8 HTML, over a transparent
        // background at half opacity.
        findViewById<WebView>(R.id.html_wv).loadDataWithBaseURL("",htmlString,"text/html","UTF-8","")
    }
    override fun initLayout(): Int {
        return R.layout.htmlpreview_acttivity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded by request code to the inherited sendResult.
        sendResult(requestCode)
    }
    override fun onStop() {
        super.onStop()
        // onStop runs once the email app takes the foreground; with isSend set, the preview closes
        // and the caller receives result 2.
        if(isSend){
            setResult(2)
            finish()
        }
    }
}
