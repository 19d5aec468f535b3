/*
 * Renders every page of a PDF from the app's private files directory into bitmaps and shows them
 * in a zoomable RecyclerView, with print and email actions. initView reads "pdfName", wires the
 * toolbar and scroll listener, then calls initPdfpriewData. That method opens the file through a
 * FileInputStream, a duplicated ParcelFileDescriptor and a PdfRenderer, and hands the bitmaps to
 * PreviewAdapter. These handles stay in fields until finish() calls closePdfResources. After email
 * is tapped, onStop sets result 1 and finishes.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.exportactivity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.PreviewAdapter
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.customview.ZoomRecyclerView
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.MyPrintPdfAdapter
import com.velrevio.autoexpense.utils.SmsUtils
import com.velrevio.autoexpense.utils.SystemUtil
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException

class PdfPreviewActivity : BaseActivity() {
    /**
     * One bitmap per page, in page order; PreviewAdapter displays this list.
     */
    lateinit var pdfList : ArrayList<Bitmap>
    lateinit var previewAdapter : PreviewAdapter
    var isSend=false
    /**
     * Set from the renderer; stays 0 if opening fails, which keeps the page label hidden.
     */
    var pageCount:Int=0
    /**
     * After the render loop this references the last page's bitmap, the one closePdfResources
     * recycles.
     */
    internal var  bitmap: Bitmap? = null
    /**
     * lateinit handles are guarded with isInitialized on close, because an exception before
     * assignment leaves them unset.
     */
    internal lateinit var pdfRenderer: PdfRenderer
    internal var fileInputStream: FileInputStream? = null
    internal lateinit var parcelFileDescriptor: ParcelFileDescriptor
    internal lateinit var  fd: FileDescriptor
    internal lateinit var page: PdfRenderer.Page
    override fun initData() {
        super.initData()
    }
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title_tv).text=getString(R.string.Preview)
        // A missing extra makes the !! before initPdfpriewData throw.
        val pdfName = intent.extras!!.getString("pdfName")
        findViewById<ImageView>(R.id.toolbarright_iv).setImageResource(R.drawable.nav_btn_printer2x)
        findViewById<ImageView>(R.id.toolbarright_iv1).setImageResource(R.drawable.nav_btn_email2x)
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.toolbarright_iv).setOnClickListener {
            var pdfPath="/data/data/com.velrevio.autoexpense/files${File.separator}${pdfName}.pdf"
            doPdfPrint(pdfPath)
        }
        findViewById<ImageView>(R.id.toolbarright_iv1).setOnClickListener {
            // Same counter rule as the HTML preview: default 1, decremented and committed unless
            // getADFlag is true.
            reward_ChancesNum = msharedPreferences.getInt("Reward_Chances", 1)
            if (!Constants.getADFlag("com.velrevio.autoexpense.export",this)) {
                mEditor.putInt("Reward_Chances", reward_ChancesNum-1)
                mEditor.commit()
            }
            isSend=true
                SmsUtils.sendAttachmentEmail(this, "/data/data/com.velrevio.autoexpense/files${File.separator}${pdfName}.pdf",pdfName)
        }
        findViewById<ZoomRecyclerView>(R.id.pdf_zrv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The label shows getCurrentViewIndex plus one over pageCount, e.g. index 2 of 5
                // pages reads "3/5"; single-page documents never show it.
                if (pageCount > 1){
                    findViewById<TextView>(R.id.page_tv).visibility =View.VISIBLE
                    findViewById<TextView>(R.id.page_tv).text =(SystemUtil.getCurrentViewIndex(recyclerView,1)+1).toString()+"/"+pageCount
                }
                // Each time scrolling settles, a hide is posted 2000 ms later on the inherited
                // mHandler.
                if (recyclerView.scrollState ==RecyclerView.SCROLL_STATE_IDLE){
                    mHandler.postDelayed( {
                        findViewById<TextView>(R.id.page_tv).visibility =View.INVISIBLE
                    },2000)
                }
            }
        })
        initPdfpriewData(pdfName!!)
    }
    private fun initPdfpriewData(pdfName: String) {
        pdfList = ArrayList()
        try {
            val pdfPath = "/data/data/com.velrevio.autoexpense/files${File.separator}${pdfName}.pdf"
            fileInputStream = FileInputStream(pdfPath)
            fd = fileInputStream!!.fd
            // The duplicate gives the renderer its own descriptor; the original stream is closed
            // separately in closePdfResources.
            parcelFileDescriptor = ParcelFileDescriptor.dup(fd)
            pdfRenderer = PdfRenderer(parcelFileDescriptor)
             pageCount = pdfRenderer.pageCount
            // The range is empty when pageCount is 0, leaving pdfList empty.
            for (i in 0..pageCount-1) {
               // PdfRenderer allows only one open page at a time, so each page is closed before
               // the next openPage.
               page = pdfRenderer.openPage(i)
                // Render each page at twice its size
                var screenW = (page.width * 2.0f).toInt()
                // Sizes are in points; a 612 x 792 page becomes a 1224 x 1584 bitmap, about 7.8 MB
                // in ARGB_8888.
                var screenH = (page.height * 2.0f).toInt()
                bitmap =
                    Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888)
                // Null clip and transform scale the page to fill the whole bitmap.
                page.render(
                    bitmap!!,
                    null,
                    null,
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                )
                pdfList.add(bitmap!!)
                page.close()
            }
            // Reached only when every page rendered; an exception skips it, so no adapter is
            // attached and the list stays blank.
            runOnUiThread{
                findViewById<ZoomRecyclerView>(R.id.pdf_zrv).layoutManager=LinearLayoutManager(this)
                previewAdapter= PreviewAdapter(this,pdfList)
                findViewById<ZoomRecyclerView>(R.id.pdf_zrv).adapter=previewAdapter
                findViewById<ZoomRecyclerView>(R.id.pdf_zrv).setEnableScale(true)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    override fun initLayout(): Int {
        return R.layout.pdfpreview_activity
    }
    private fun doPdfPrint( filePath : String) {
        var printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printAdapter : PrintDocumentAdapter = MyPrintPdfAdapter(filePath)
        // The job is named "jobName" and passes null attributes, so the print dialog supplies all
        // settings.
        printManager.print("jobName", printAdapter, null)
    }
    private fun closePdfResources() {
        // Release order is bitmap, renderer, descriptor, then stream, so the renderer closes
        // before the descriptor it reads.
        bitmap?.let {
            it.recycle()
        }
        if (::pdfRenderer.isInitialized) {
            pdfRenderer.close()
        }
        if (::parcelFileDescriptor.isInitialized) {
            try {
                parcelFileDescriptor.close()
            } catch (e : IOException) {
                e.printStackTrace()
            }
        }

        try {
            fileInputStream?.close()
        } catch (e : IOException ) {
            e.printStackTrace()
        }
    }
    override fun onStop() {
        // Any exception from super.onStop or finish is swallowed here.
        try {
            super.onStop()
            if(isSend){
                setResult(1)
                finish()
            }
        }catch (e:Exception){

        }

    }
    override fun finish() {
        // Back navigation and the post-email onStop both end here, so resources are released on
        // every finish call.
        super.finish()
        closePdfResources()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // As in the HTML preview, results are forwarded to sendResult by request code.
        sendResult(requestCode)
    }
}
