/*
 * Backs up and restores the app's local data through Dropbox from a settings screen. initData
 * builds the DropboxUtils helper, and initView then wires the upload, download and sign-out cards
 * to it along with two result callbacks. An upload sends one fixed zip file from the app's private
 * files directory. A download runs in two steps: a file picker is opened, and its result, with
 * metadata held in Constants, starts the download. A finished download is unpacked into the
 * databases directory, keeping the old copy aside so it can be rolled back, and ends with a
 * simulated progress count.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.dropboxactivity

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DropboxUtil.DownloadFileTask
import com.velrevio.autoexpense.utils.DropboxUtil.DropboxUtils
import com.velrevio.autoexpense.utils.DropboxUtil.UploadFileTask
import com.dropbox.core.android.Auth
import com.dropbox.core.v2.files.FileMetadata
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.fileutil.FileUtils
import com.velrevio.autoexpense.utils.fileutil.ZipUtils

import java.io.File
import java.util.Random

class DropBoxActivity : BaseActivity() {
    lateinit var dropboxUtils:DropboxUtils
    /**
     * Begins with the path separator, so it serves both as a suffix for zipFile and as the name
     * passed alongside the local path at upload.
     */
    var zipName: String = File.separator + "AutoExpense_Android.zip"
    /**
     * Absolute path in the app's private files directory. The download callback rebuilds the same
     * path by hand, so both places must change together.
     */
    var zipFile: File = File("/data/data/com.velrevio.autoexpense/files" + zipName)
    lateinit var upLodaCallback:UploadFileTask.Callback
    lateinit var downLoadCallback:DownloadFileTask.Callback
    lateinit var loadProgressDialog:DialogUtils.LoadProgressDialog
    override fun initData() {
        super.initData()
        val sign_out_cv = findViewById<CardView>(R.id.signout_cv)
        // The sign-out card is handed to the helper here. setOnClick and onResume read
        // dropboxUtils, so initData must run before them, or the lateinit access throws.
        dropboxUtils=DropboxUtils(this@DropBoxActivity,sign_out_cv)
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title_tv).text=getString(R.string.app_name)
        findViewById<TextView>(R.id.back_tv).text=getString(R.string.Settings)
        loadProgressDialog= DialogUtils().getLoadProgressDialog(this)
        // Callbacks are built before the listeners so that upLodaCallback is assigned by the time
        // an upload card can be tapped.
        initDropboxCallback()
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.right_llayout).visibility=View.INVISIBLE
        // With no token at setup, the sign-out card is hidden and authorization starts at once.
        // onResume reveals the card again once a token is present.
        if(!dropboxUtils.hasToken()){
            val sign_out_cv = findViewById<CardView>(R.id.signout_cv)
            sign_out_cv.visibility=View.INVISIBLE
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY")
        }
        findViewById<CardView>(R.id.upload_cv).setOnClickListener {
            // Both transfer cards check in the same order: first the network, then the token. A
            // missing token starts login and skips the transfer for this tap.
            if(!SystemUtil.isNetworkAvailable(this)){
                val toast = getString(R.string.PleaseensureWifiorcellulardataisenabled)
                setToast(toast)
                return@setOnClickListener
            }
            if(!dropboxUtils.hasToken()){
                dropboxUtils.loginDropbox("YOUR_DROPBOX_APP_KEY")
                return@setOnClickListener
            }
            loadProgressDialog.contentTv.text=getString(R.string.Uploading)
            SystemUtil.showDialog(this@DropBoxActivity,loadProgressDialog.dialog, intArrayOf(Gravity.CENTER),0.5f,0.2f,0f,0f)
            // The files directory is created if absent, so the upload always has a parent
            // directory to read from. The log lines only record which case occurred.
            val file = File("/data/data/com.velrevio.autoexpense/files")
            if (!file.exists()) {
                File("/data/data/com.velrevio.autoexpense/files").mkdir()
                LogUtils.d(TAG, "不存在")
            } else {
                LogUtils.d(TAG, "存在")
            }
            // Two values are spread into the vararg call: the absolute local zip path and the
            // separator-prefixed zip name.
            val localPaths = arrayOf(zipFile.toString(),"$zipName")
            dropboxUtils.upLoadFile(upLodaCallback,*localPaths)
        }
        findViewById<CardView>(R.id.download_cv).setOnClickListener {
            if(!SystemUtil.isNetworkAvailable(this)){
                val toast = getString(R.string.PleaseensureWifiorcellulardataisenabled)
                setToast(toast)
                return@setOnClickListener
            }
            if(!dropboxUtils.hasToken()){
                dropboxUtils.loginDropbox("YOUR_DROPBOX_APP_KEY")
                return@setOnClickListener
            }
            val intent = Intent(this@DropBoxActivity, FilesActivity().javaClass)
            // Request code 3 is matched in onActivityResult, which starts the download only for
            // result code 2.
            startActivityForResult(intent,3)
            overridePendingTransition(R.anim.rightin,R.anim.default_anim_first)
        }
        findViewById<CardView>(R.id.signout_cv).setOnClickListener {
            dropboxUtils.signOut()
        }
    }

    private fun initDropboxCallback() {
        upLodaCallback=object :UploadFileTask.Callback{
            override fun onUploadComplete(result: FileMetadata?) {
                loadProgressDialog.contentTv.text= "100%"
                // The dialog stays on "100%" for one second before closing, while the success
                // dialog is shown right away.
                mHandler.postDelayed({
                    loadProgressDialog.disMiss()
                },1000)
                errorDialog.titleTv.text=getString(R.string.Success)
                val s="${getString(R.string.LocaldatahasbeenuploadedtoDropboxsuccessfully)}"
                showErrorDialog(s)
            }
            override fun onError (e: Exception?){
                loadProgressDialog.disMiss()
                errorDialog.titleTv.text=getString(R.string.Failure)
                val s="${getString(R.string.LocaldatahasbeenuploadedtoDropboxFailure)}"
                showErrorDialog(s)
            }
        }
        downLoadCallback=object :DownloadFileTask.Callback{
            override fun onDownloadComplete(result: File?) {
                try {
                    // A first unpack into the files directory. Its failure is only printed, and
                    // the flow continues to the database check.
                    val unZipPath= "/data/data/com.velrevio.autoexpense/files"+File.separator+ "AutoExpense_Android.zip"
                    ZipUtils.UnZipFolder(unZipPath,"/data/data/com.velrevio.autoexpense/files")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // When this check returns false, the restore is cancelled: the downloaded files
                // are deleted and nothing in the databases directory changes.
                if(mySqliteOpenHelper.contrastDb()){
                    val dbDir = File("/data/data/com.velrevio.autoexpense/databases")
                    val oldDbDir = File("/data/data/com.velrevio.autoexpense/databases_old")
                    try {
                        // The old databases directory is moved aside before the archive is unpacked
                        // into it, so no file from the current database is mixed with the restored
                        // ones. If any step throws, the old directory is put back and a failure
                        // dialog is shown.
                        if (oldDbDir.exists()) FileUtils.deleteDirectory(oldDbDir.path)
                        // If the rename fails, the current databases are deleted rather than kept,
                        // so the rollback in the catch block finds no old copy to restore.
                        if (!dbDir.renameTo(oldDbDir)) FileUtils.deleteDirectory(dbDir.path)
                        dbDir.mkdirs()
                        val unZipPath= "/data/data/com.velrevio.autoexpense/files"+File.separator+ "AutoExpense_Android.zip"
                        ZipUtils.UnZipFolder(unZipPath,"/data/data/com.velrevio.autoexpense/databases")
                        // On success the set-aside copy and the whole downloaded files directory
                        // are removed. Completion is then reported by setLoadProgress rather than
                        // here.
                        if (oldDbDir.exists()) FileUtils.deleteDirectory(oldDbDir.path)
                        FileUtils.deleteDirectory("/data/data/com.velrevio.autoexpense/files")
                        setLoadProgress()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Rollback happens only when the old copy exists; the partly unpacked
                        // directory is cleared before the old one is renamed back.
                        if (oldDbDir.exists()) {
                            FileUtils.deleteDirectory(dbDir.path)
                            oldDbDir.renameTo(dbDir)
                        }
                        FileUtils.deleteDirectory("/data/data/com.velrevio.autoexpense/files")
                        loadProgressDialog.disMiss()
                        errorDialog.titleTv.text=getString(R.string.RestoreCancelled)
                        showErrorDialog(getString(R.string.Thedownloadfileerrorpleasetryagain))
                    }
                }else{
                    FileUtils.deleteDirectory("/data/data/com.velrevio.autoexpense/files")
                    loadProgressDialog.disMiss()
                    errorDialog.titleTv.text=getString(R.string.RestoreCancelled)
                    val s="${getString(R.string.ThecurrentdatabaseandthebackupshouldbethesamefileModifyingdataisalwaysriskysotherestoreprocesshasbeencancelledasasafetymeasure)}"
                    showErrorDialog(s)
                }
                // Set after every completed download, whether it was restored or cancelled, but
                // not in onError.
                Constants.dropboxUpdate=true
            }
            override fun onError(e: Exception?) {
                loadProgressDialog.disMiss()
                errorDialog.titleTv.text=getString(R.string.RestoreCancelled)
                val s="${getString(R.string.Thedownloadfileerrorpleasetryagain)}"
                showErrorDialog(s)
            }
            override fun getSize(size: String) {

            }
        }
    }
    override fun initLayout(): Int {
        return R.layout.dropbox_activity
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the authorization flow can pick up a token and
        // show the sign-out card.
        dropboxUtils.getToken()
        if(dropboxUtils.hasToken()){
            val sign_out_cv = findViewById<CardView>(R.id.signout_cv)
            sign_out_cv.visibility=View.VISIBLE
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==3&&resultCode==2){
            // data is force-unwrapped, so a result with code 2 and no intent throws. The download
            // starts only when the extra "down" equals 1 and metadata is stored.
            val int = data!!.getIntExtra("down", 0)
            if(int==1&&Constants.getFileMetadata()!=null){
                val fileMetadata = Constants.getFileMetadata()
                dropboxUtils.downLoadFile(fileMetadata,downLoadCallback)
                loadProgressDialog.contentTv.text=getString(R.string.Downloading)
                SystemUtil.showDialog(this,loadProgressDialog.dialog, intArrayOf(Gravity.CENTER),0.5f,0.2f,0f,0f)
            }
        }
    }

    // Shows a simulated progress count, then reports the finished restore
    fun setLoadProgress() {
        // The count runs on a background thread. Each step adds 0 to 9 and is capped at 100, and
        // there are at most 100 steps 100 ms apart. For example, steps 7, 3 and 9 display "7.0%",
        // "10.0%" and "19.0%".
        Thread(Runnable {
            try {
                var progress= 0
                val r = Random()
                for (i in 0..99) {
                    val step =r.nextInt(10)
                    progress+=step
                    if(progress>100){
                        progress=100
                    }
                    // The value is copied into a val so each posted UI update shows the count of
                    // its own step, not whatever the shared var holds when it runs.
                    val shownProgress = progress
                    runOnUiThread(Runnable {
                        loadProgressDialog.contentTv.text = "$shownProgress.0%"
                    })
                    Thread.sleep(100)
                    if(progress==100){
                        break
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // This runs even if the sleep is interrupted. It dismisses the dialog, reports
            // completion and calls updateDatabase on the UI thread.
            runOnUiThread(Thread(Runnable {
                loadProgressDialog.disMiss()
                errorDialog.titleTv.text=getString(R.string.RestoreComplete)
                val s="${getString(R.string.successfully)}"
                showErrorDialog(s)
                mySqliteOpenHelper.updateDatabase()
            }))
        }).start()
    }
}
