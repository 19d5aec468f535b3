/*
 * Fills a subscription-terms screen from the launching intent's extras and sets up a white title
 * bar whose left area closes the screen.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.subs

import android.graphics.Color
import android.view.View
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity :BaseActivity() {
    override fun initData() {
        intent.extras?.apply {
            // A missing "type" extra counts as 0, so the terms text is filled when type is 0 or
            // absent; any other value leaves the layout's own text.
            if (getInt("type",0)==0){

                price = getString("price","")
                // With no price passed, the first two lines keep their layout text, but the third
                // line is still set.
                if (price.length>0){
                    tv_activity_pricacy_1.text = getString(R.string.Purchaseasemiannualsubscriptiontoallfeaturesfor,price)
                    tv_activity_pricacy_2.text = getString(R.string.Oncesubscribesyouraccountwillbechargedforforrenewalwithin24hourspriortotheendofcurrentperiod,price)
                }
                // The app name is put into the terms-of-use sentence.
                tv_activity_pricacy_3.text = getString(R.string.BycompletingyoursubscriptionyouagreetosTermofUsePrivacyPolicy,getString(R.string.app_name))
            }
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_privacy
    }
    var titleString = ""
    var price = ""
    override fun initView() {
        initTitle()
    }
    private fun initTitle() {
        titleString = getString(R.string.PrivacyPolicy)
        titleright_iv.visibility = View.GONE
        titletoolbar_tv.text = titleString
        titleleft_tv.text = getString(R.string.Back)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.setImageDrawable(getDrawable(R.drawable.home_nav_btn_left2x))
        titletoolbar_tv.setTextColor(Color.WHITE)
        // Tapping the back area just finishes this activity.
        titleleft_llayout.setOnClickListener {
            finish()
        }
    }
}
