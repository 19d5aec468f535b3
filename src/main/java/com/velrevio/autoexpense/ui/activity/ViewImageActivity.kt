/*
 * Shows one stored photo and lets the user email it as an attachment. initData builds the file
 * name from the "photoName" extra, initView sets up the toolbar and reads bitMap into photo_iv,
 * and the email button sends the same file path. photoName is lateinit, so reading bitMap or the
 * path before initData has set it throws.
 */
package com.velrevio.autoexpense.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.utils.SmsUtils
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import kotlinx.android.synthetic.main.viewimage_activity.*
import java.io.File

class ViewImageActivity : BaseActivity() {
    lateinit var photoName: String
    var imageUtils = ImageUtils.getInstance()
    override fun initData() {
        super.initData()
        // The "!!" throws if the activity was started without extras, and a missing "photoName"
        // key gives the name "null.p".
        photoName = intent.extras!!.getString("photoName") + ".p"
    }

    override fun initView() {
        super.initView()
        title_tv.text = getString(R.string.ViewImage)
        toolbarright_iv.visibility = View.INVISIBLE
        toolbarright_iv1.setImageResource(R.drawable.nav_btn_email2x)
        back_tv.text = getString(R.string.Back)
        back_llayout.setOnClickListener { finish() }
        toolbarright_iv1.setOnClickListener {
            SmsUtils.sendAttachmentEmail(
                this,
                "/data/data/com.velrevio.autoexpense/databases/icons_local" + File.separator + photoName,
                "Photo"
            )
        }
        // bitMap is a computed property, so each read decodes the file from disk again.
        photo_iv.setImageBitmap(bitMap)
    }

    val bitMap: Bitmap
        get() {
            val fileName = "/data/data/com.velrevio.autoexpense/databases/icons_local" + File.separator + photoName
            // The decoded bitmap comes from compressBitmp with 1 as its last argument, and
            // rotateJpg also gets the file's full path.
            return imageUtils.rotateJpg(
                fileName,
                imageUtils.compressBitmp(this, "/data/data/com.velrevio.autoexpense/databases/icons_local", photoName, 1)
            )
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code goes to sendResult, so the result code and the data are not passed
        // on.
        sendResult(requestCode)
    }

    override fun initLayout(): Int {
        return R.layout.viewimage_activity
    }
}
