/*
 * Lets the user set how many decimal places each of six values shows: cost, fuel price, fuel
 * economy, fuel volume, reading and consumption. initData loads the settings row once into
 * ztB_SETTINGS and writes each count into its TextView. The plus and minus buttons wired in
 * initView then change only that text, stepping within 0 to 4, so the TextViews hold the pending
 * values. Nothing reaches the database until the back row is tapped. saveData then reads every
 * TextView back into the same settings object, writes it through updateZTB_SETTINGS and closes the
 * screen.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.ParsePlistUtils

class DecimalActivity : BaseActivity() {
    /**
     * Assigned in initData, then changed and written back in saveData. saveData throws
     * UninitializedPropertyAccessException if it runs before initData has assigned this field.
     */
    lateinit var ztB_SETTINGS: ZTB_SETTINGS


    override fun initData() {
        super.initData()
        ztB_SETTINGS = getMySqliteOpenHelper().queryZTB_SETTINGS()
        ztB_SETTINGS.zODOMETERDIGITALDECIMAL
        findViewById<TextView>(R.id.costdecimal_tv).text = ztB_SETTINGS.zCOSTDIGITALDECIMAL.toString()
        findViewById<TextView>(R.id.pricedecimal_tv).text = ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL.toString()
        findViewById<TextView>(R.id.economydecimal_tv).text = ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL.toString()
        findViewById<TextView>(R.id.volumedecimal_tv).text = ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL.toString()

        // Reading and consumption decimals are stored as plist data; fall back to 2 when missing or unreadable
        try {
            // A null zATTRIBUTE1 makes !! throw a NullPointerException, so the same catch covers
            // both a missing value and one getPlistNum cannot decode.
            findViewById<TextView>(R.id.readingdecimal_tv).text = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE1!!).toString()
        } catch (e: Exception) {
            findViewById<TextView>(R.id.readingdecimal_tv).text = 2.toString()
        }
        try {
            findViewById<TextView>(R.id.consumptiondecimal_tv).text = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE2!!).toString()
        } catch (e: Exception) {
            findViewById<TextView>(R.id.consumptiondecimal_tv).text = 2.toString()
        }
    }

    override fun initView() {
        super.initView()
        // Saving is tied to this row, so leaving through it is what commits the edited counts.
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener {
            saveData()
        }
        // Each plus or minus handler reads its own TextView, steps the value through addDecimal or
        // minusDecimal and writes the result back into the same view.
        findViewById<ImageView>(R.id.costadd_iv).setOnClickListener {
            findViewById<TextView>(R.id.costdecimal_tv).text= addDecimal(findViewById<TextView>(R.id.costdecimal_tv))
        }
        findViewById<ImageView>(R.id.costminus_iv).setOnClickListener {
            findViewById<TextView>(R.id.costdecimal_tv).text= minusDecimal(findViewById<TextView>(R.id.costdecimal_tv))
        }
        findViewById<ImageView>(R.id.priceadd_iv).setOnClickListener {
            findViewById<TextView>(R.id.pricedecimal_tv).text= addDecimal(findViewById<TextView>(R.id.pricedecimal_tv))
        }
        findViewById<ImageView>(R.id.priceminus_iv).setOnClickListener {
            findViewById<TextView>(R.id.pricedecimal_tv).text= minusDecimal(findViewById<TextView>(R.id.pricedecimal_tv))
        }
        findViewById<ImageView>(R.id.economyadd_iv).setOnClickListener {
            findViewById<TextView>(R.id.economydecimal_tv).text= addDecimal(findViewById<TextView>(R.id.economydecimal_tv))
        }
        findViewById<ImageView>(R.id.economyminus_iv).setOnClickListener {
            findViewById<TextView>(R.id.economydecimal_tv).text= minusDecimal(findViewById<TextView>(R.id.economydecimal_tv))
        }
        findViewById<ImageView>(R.id.volumeadd_iv).setOnClickListener {
            findViewById<TextView>(R.id.volumedecimal_tv).text= addDecimal(findViewById<TextView>(R.id.volumedecimal_tv))
        }
        findViewById<ImageView>(R.id.volumeminus_iv).setOnClickListener {
            findViewById<TextView>(R.id.volumedecimal_tv).text= minusDecimal(findViewById<TextView>(R.id.volumedecimal_tv))
        }
        findViewById<ImageView>(R.id.consumptionadd_iv).setOnClickListener {
            findViewById<TextView>(R.id.consumptiondecimal_tv).text= addDecimal(findViewById<TextView>(R.id.consumptiondecimal_tv))
        }
        findViewById<ImageView>(R.id.consumptionminus_iv).setOnClickListener {
            findViewById<TextView>(R.id.consumptiondecimal_tv).text= minusDecimal(findViewById<TextView>(R.id.consumptiondecimal_tv))
        }
        findViewById<ImageView>(R.id.readingadd_iv).setOnClickListener {
            findViewById<TextView>(R.id.readingdecimal_tv).text= addDecimal(findViewById<TextView>(R.id.readingdecimal_tv))
        }
        findViewById<ImageView>(R.id.readingminis_iv).setOnClickListener {
            findViewById<TextView>(R.id.readingdecimal_tv).text= minusDecimal(findViewById<TextView>(R.id.readingdecimal_tv))
        }
    }

    override fun initLayout(): Int {
        return R.layout.decimal_activity
    }
    /**
     * Returns the count one higher, capped at 4: "3" gives "4", and "4" stays "4". The text must
     * parse as an Int, or toInt throws NumberFormatException.
     */
    fun addDecimal(textView: TextView):String{
        var num = textView.text.toString().toInt()
        if (num <4){
            num +=1
            return num.toString()
        }
        return num.toString()
    }
    /**
     * Mirrors addDecimal with a floor of 0: "1" gives "0", and "0" stays "0".
     */
    fun minusDecimal(textView: TextView):String{
        var num = textView.text.toString().toInt()
        if (num >0){
            num -=1
            return num.toString()
        }
        return num.toString()
    }
    /**
     * Copies all six displayed counts into ztB_SETTINGS. The reading and consumption counts go
     * through putPlistNum, matching the getPlistNum decoding in initData, while the other four are
     * stored as plain Ints. The activity finishes only after the update call returns.
     */
    fun saveData(){
        ztB_SETTINGS.zCOSTDIGITALDECIMAL = findViewById<TextView>(R.id.costdecimal_tv).text.toString().toInt()
        ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL = findViewById<TextView>(R.id.pricedecimal_tv).text.toString().toInt()
        ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL = findViewById<TextView>(R.id.economydecimal_tv).text.toString().toInt()
        ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL = findViewById<TextView>(R.id.volumedecimal_tv).text.toString().toInt()
        ztB_SETTINGS.zATTRIBUTE1 = ParsePlistUtils().putPlistNum(findViewById<TextView>(R.id.readingdecimal_tv).text.toString())
        ztB_SETTINGS.zATTRIBUTE2 = ParsePlistUtils().putPlistNum(findViewById<TextView>(R.id.consumptiondecimal_tv).text.toString())
        getMySqliteOpenHelper().updateZTB_SETTINGS(ztB_SETTINGS, TAG)
        finish()
    }
}
