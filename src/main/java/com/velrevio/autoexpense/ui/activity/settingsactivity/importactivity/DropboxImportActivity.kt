/*
 * Lists a Dropbox folder and lets the user pick a CSV file to restore from it. initData loads the
 * stored token and starts OAuth when there is none; onResume reloads the token after the auth flow
 * returns and, once one exists, builds the list and starts ListFolderTask. Tapping a folder opens
 * another instance of this activity for that path. Tapping a file stores it in mSelectedFile and
 * opens the download dialog, whose confirm button downloads it. On completion the file's text is
 * decoded and forwarded, with this activity's extras, to ImportDataActivity.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.ibm.icu.text.CharsetDetector
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FilesAdapter
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DropboxUtil.DownloadFileTask
import com.velrevio.autoexpense.utils.DropboxUtil.DropboxClientFactory
import com.velrevio.autoexpense.utils.DropboxUtil.DropboxUtils
import com.velrevio.autoexpense.utils.DropboxUtil.ListFolderTask
import com.velrevio.autoexpense.utils.DropboxUtil.PicassoClient
import com.dropbox.core.android.Auth
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.fileutil.FileUtils
import kotlinx.android.synthetic.main.files_activity.*
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset
import java.util.Collections

class DropboxImportActivity : BaseActivity(){
    lateinit var dropboxUtils:DropboxUtils
    /**
     * Extra key holding the folder path to list; initRecyclerView reads it and getIntent writes
     * it.
     */
    val EXTRA_PATH = "DropboxImportActivity_Path"
    var mFilesAdapter: FilesAdapter? = null
    lateinit var mCallback: FilesAdapter.Callback
    var mPath: String? = null
    /**
     * Set by onFileClicked and read by the download dialog's confirm button, so a download always
     * targets the last tapped file.
     */
    var mSelectedFile: FileMetadata? = null
    lateinit var downLoadCallback: DownloadFileTask.Callback
    lateinit var customDialog:DialogUtils.CustomDialog
    lateinit var progressDialog: AlertDialog

    override fun initView() {
        super.initView()
        title_tv.text = getString(R.string.Dropbox)
        right_tv.visibility = View.INVISIBLE
        back_tv.text = getString(R.string.Cancel)
        back_tv.setOnClickListener { finish() }
        signout_cv.setOnClickListener {
            dropboxUtils.signOut()
        }
        val dialogUtils = DialogUtils()
        customDialog = dialogUtils.getDownDialog(this)
        progressDialog= dialogUtils.getLoadDialog(this)
        customDialog.rightTv.setOnClickListener {
            if (mSelectedFile != null) {
                dropboxUtils.downLoadFile(mSelectedFile!!, downLoadCallback)
            } else {
                setToast("No file selected to download.")
            }
        }
        customDialog.leftTv.setOnClickListener {
            customDialog.disMiss()
        }
    }

    override fun initData() {
        super.initData()
        dropboxUtils = DropboxUtils(this, signout_cv)
        dropboxUtils.getToken()
        //Without a token, hide the sign-out card and start authentication
        if (!dropboxUtils.hasToken()) {
            signout_cv.visibility = View.GONE
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY")
        } else {
            signout_cv.visibility=View.VISIBLE
        }
    }

    override fun initLayout(): Int {
        return R.layout.files_activity
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from the OAuth screen finds the new token and shows
        // the list without restarting the activity.
        dropboxUtils.getToken()
        if(dropboxUtils.hasToken()){
            initRecyclerView()
            signout_cv.visibility = View.VISIBLE
        }
    }

    private fun initRecyclerView(){
        // Must run before getPicasso below, because the adapter takes the Picasso instance this
        // creates.
        PicassoClient.init(this, DropboxClientFactory.getClient())
        mCallback = object : FilesAdapter.Callback {
            override fun onFolderClicked(folder: FolderMetadata) {
                // The qualified receiver selects the two-argument getIntent below, not
                // Activity.getIntent, so a new screen opens with the tapped folder's lower-case
                // path.
                startActivity(this@DropboxImportActivity.getIntent(this@DropboxImportActivity,folder.pathLower))
            }

            override fun onFileClicked(file: FileMetadata) {
                mSelectedFile = file
                SystemUtil.showDialog(this@DropboxImportActivity,customDialog.dialog,intArrayOf(Gravity.CENTER),0.7F,0.25F,0.0F,0.0F)
            }

        }
        mFilesAdapter =
            FilesAdapter(PicassoClient.getPicasso(), mCallback, baseContext, "csv")
        files_recyclerview.layoutManager = LinearLayoutManager(this)
        files_recyclerview.adapter = mFilesAdapter

        // Here intent is the starting Intent; with no path extra the empty string is what
        // ListFolderTask receives as the folder to list.
        mPath = intent.getStringExtra(EXTRA_PATH)
        if (mPath == null) {
            mPath = ""
        }
        ListFolderTask(DropboxClientFactory.getClient(), object :
            ListFolderTask.Callback {
            override fun onDataLoaded(result: ListFolderResult) {
                // Both outcomes close the load dialog, so it never stays up after the task ends.
                progressDialog.dismiss()
                val listData=result.entries
                // Reverses the entries in place before the adapter receives them, so the list
                // shows them in the opposite order from the result.
                Collections.reverse(listData)
                mFilesAdapter!!.setFiles(listData)
                var fileNum=0
                for (i in 0 until listData.size){
                    val nameList=listData[i].name
                    // The type is everything after the first dot: "backup.csv" gives "csv", and a
                    // name with no dot gives the whole name, since indexOf returns -1.
                    val fileType=nameList.substring(listData[i].name.indexOf(".")+1)
                    if(fileType=="csv"){
                        fileNum++
                    }
                }
                // Only the count of CSV entries picks the message; folders and other files are
                // ignored.
                if(fileNum==0){
                    choose_tv.text=getString(R.string.Thereisnobackupdata)
                }else{
                    choose_tv.text=getString(R.string.Choosethedatatorestore)
                }
            }

            override fun onError(e: Exception) {
                progressDialog.dismiss()
                LogUtils.d(TAG,"Failed to list folder.$e" )
                Toast.makeText(this@DropboxImportActivity,"An error has occurred",Toast.LENGTH_SHORT).show()
            }

        }).execute(mPath)
        downLoadCallback = object : DownloadFileTask.Callback{
            override fun onError(e: Exception?) {
                // Sets the title before showing, so the error dialog reads as a cancelled restore.
                errorDialog.titleTv.text=getString(R.string.RestoreCancelled)
                showErrorDialog(getString(R.string.Thedownloadfileerrorpleasetryagain))
            }

            override fun onDownloadComplete(result: File?) {
                // Reads import.csv from the fixed files path instead of the File passed in.
                val fis = FileInputStream(File("/data/data/com.velrevio.autoexpense/files", "import.csv"))
                // The buffer is sized from available() and filled by one read.
                val length: Int = fis.available()
                var buffer = ByteArray(length)
                fis.read(buffer)
                // Detects a charset from the raw bytes; when SystemUtil.isChineseOrEnglish rejects
                // its name, SystemUtil.getEncoding maps it to another one before decoding.
                var codeString = Charset.forName(getEncode(buffer))
                val isChinese=SystemUtil.isChineseOrEnglish(codeString.toString())
                if(!isChinese){
                    codeString = Charset.forName(SystemUtil.getEncoding(codeString.toString()))
                }
                val exportInfo=String(buffer, codeString)
                fis.close()
                // Called only after the bytes are decoded and the stream is closed.
                FileUtils.deleteDirectory("/data/data/com.velrevio.autoexpense/files")
                // An empty decoded text starts no import and leaves this screen open.
                if(exportInfo.isNotEmpty()){
                    val intent=Intent(this@DropboxImportActivity,ImportDataActivity::class.java)
                    // Forwards every extra this activity was started with, so ImportDataActivity
                    // gets them plus the "content" text.
                    intent.putExtras(this@DropboxImportActivity.intent.extras!!)
                    intent.putExtra("content",exportInfo)
                    startActivity(intent)
                    finish()
                }
            }

            override fun getSize(size: String) {

            }
        }
    }

    /**
     * Builds the Intent used to open this activity on a given Dropbox path; the folder callback
     * calls it for each subfolder.
     */
    fun getIntent(context: Context, path: String): Intent {
        val intent = Intent(context, DropboxImportActivity::class.java)
        intent.putExtra(EXTRA_PATH, path)
        return intent
    }

    override fun finish() {
        // Closes the download dialog first so it is not left showing over a finishing activity.
        customDialog.disMiss()
        super.finish()
    }

    /**
     * 得到文件的编码方式
     *
     * @param bytes 文件的字节内容
     * @return 检测到的编码名称
     */
    fun getEncode(bytes: ByteArray): String {
        val detector = CharsetDetector()
        detector.setText(bytes) // 此处传入文件的字节流
        val match = detector.detect() // 探测，获取匹配对象
        // The best-scoring match's name, such as "UTF-8", is what Charset.forName receives in
        // onDownloadComplete.
        return match.name
    }
}
