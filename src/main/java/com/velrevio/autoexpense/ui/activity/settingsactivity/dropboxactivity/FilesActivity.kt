/*
 * Lists the entries of one Dropbox folder and lets the user pick a file to restore. A loading
 * dialog is shown, then ListFolderTask fetches the folder named by the EXTRA_PATH extra and fills
 * FilesAdapter in reversed order, setting a label that depends on whether any entry has a zip
 * suffix. Tapping a folder stacks a new FilesActivity for that path. Tapping a file remembers it
 * in mSelectedFile and opens a confirmation dialog whose confirm button stores it in Constants,
 * sets result code 2 and closes the screen.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.dropboxactivity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FilesAdapter
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DropboxUtil.DropboxClientFactory
import com.velrevio.autoexpense.utils.DropboxUtil.ListFolderTask
import com.velrevio.autoexpense.utils.DropboxUtil.PicassoClient
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils

import kotlinx.android.synthetic.main.files_activity.*

import java.util.Collections

/**
 * Shows files and folders in a Dropbox folder.
 */
class FilesActivity : BaseActivity() {
    /**
     * Routes adapter taps, with folders going to navigation and files going to selection. It is
     * assigned in initRecyclerView before the adapter is built.
     */
    lateinit var mCallback: FilesAdapter.Callback
    var mPath: String? = null
    var mFilesAdapter: FilesAdapter? = null
    /**
     * This is set only by onFileClicked and read by the confirm button, so it stays null until a
     * file is tapped.
     */
    var mSelectedFile: FileMetadata? = null
    /**
     * The same key is written by getIntent and read in initRecyclerView, so each child screen
     * opens at the path it was given.
     */
    val EXTRA_PATH = "FilesActivity_Path"
    
    lateinit var customDialog: DialogUtils.CustomDialog
    lateinit var progressDialog: AlertDialog

    override fun initView() {
        super.initView()
        title_tv.text = getString(R.string.Dropbox)
        right_tv.visibility = View.INVISIBLE
        back_tv.text = getString(R.string.Cancel)
        back_tv.setOnClickListener {
            finish()
        }
        val dialogUtils = DialogUtils()
        customDialog = dialogUtils.getDownDialog(this)
        progressDialog = dialogUtils.getLoadDialog(this)
        // This dialog is shown before the listing starts and is dismissed in both ListFolderTask
        // callbacks.
        SystemUtil.showDialog(this, progressDialog, intArrayOf(Gravity.CENTER), 0.7f, 0.25f, 0f, 0f)
        initRecyclerView()
        // The file itself travels through Constants, while the result intent only carries down=1
        // with result code 2.
        customDialog.rightTv.setOnClickListener {
            if (mSelectedFile != null) {
                Constants.setFileMetadata(mSelectedFile)
                var intent = Intent(baseContext, DropBoxActivity::class.java)
                intent.putExtra("down", 1)
                setResult(2, intent)
                finish()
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

    }


    override fun finish() {
        // The confirmation dialog is dismissed before the activity finishes so it is not left
        // showing.
        customDialog.disMiss()
        super.finish()
    }

    private fun initRecyclerView() {
        PicassoClient.init(this, DropboxClientFactory.getClient())
        mCallback = object : FilesAdapter.Callback {
            override fun onFolderClicked(folder: FolderMetadata) {

                // Each folder opens another FilesActivity on top of this one, keyed by the
                // folder's lowercase path.
                startActivity(getIntent(this@FilesActivity, folder.pathLower))
            }

            override fun onFileClicked(file: FileMetadata) {
                mSelectedFile = file
                SystemUtil.showDialog(
                    this@FilesActivity, customDialog.dialog, intArrayOf(Gravity.CENTER),
                    0.7f, 0.25f, 0f, 0f
                )

            }
        }
        mFilesAdapter = FilesAdapter(
            PicassoClient.getPicasso(),
            mCallback, baseContext
        )
        files_recyclerview.layoutManager = LinearLayoutManager(this)
        files_recyclerview.adapter = mFilesAdapter
        // intent here is Activity.getIntent, not the two-argument getIntent below. A missing extra
        // falls back to the empty path, which ListFolderTask receives as the folder to list.
        mPath = intent.getStringExtra(EXTRA_PATH) ?: ""
        ListFolderTask(DropboxClientFactory.getClient(), object : ListFolderTask.Callback {
            override fun onDataLoaded(result: ListFolderResult) {
                progressDialog.dismiss()
                val files = result.getEntries()
                // The entries list is reversed in place, so both the adapter and the zip count
                // below see the reversed order.
                Collections.reverse(files)
                mFilesAdapter!!.setFiles(files)
                //获取取文件名及后缀名
                //  Manager/231.zip
                var zipCount = 0
                for (i in 0 until files.size) {
                    var fileName = files[i].name
                    // The suffix is everything after the first dot. For 231.zip, indexOf gives 3
                    // and the suffix is zip. For a name with no dot, indexOf returns -1, so the
                    // whole name is used.
                    var suffix = fileName.substring(fileName.indexOf(".", ignoreCase = false) + 1)
                    if (suffix == "zip") zipCount += 1
                }
                // The label depends only on whether at least one entry in this folder matched.
                if (zipCount == 0) {
                    choose_tv.text = getString(R.string.Thereisnobackupdata)
                } else {
                    choose_tv.text = getString(R.string.Choosethedatatorestore)
                }

            }

            override fun onError(e: Exception) {
                // The loading dialog is dismissed on failure too, and then the error is logged and
                // shown to the user.
                progressDialog.dismiss()
                LogUtils.d(TAG, "Failed to list folder.$e")
                showErrorDialog("Failed to list folder.$e")

            }
        }).execute(mPath)

    }

    /**
     * Builds the intent for a child folder by placing the path under EXTRA_PATH.
     */
    fun getIntent(context: Context, path: String): Intent {
        val filesIntent = Intent(context, FilesActivity::class.java)
        filesIntent.putExtra(EXTRA_PATH, path)
        return filesIntent
    }

    override fun initLayout(): Int {
        return R.layout.files_activity
    }
}
