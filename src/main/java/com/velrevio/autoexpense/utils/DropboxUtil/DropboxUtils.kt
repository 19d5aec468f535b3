/*
 * Wraps Dropbox login for an activity. loginDropbox starts OAuth, and getToken then reads the
 * returned token, stores it in the "dropbox-sample" preferences and initialises the shared client
 * that the upload and download tasks use. signOut clears that stored state and hides the given
 * view.
 */
package com.velrevio.autoexpense.utils.DropboxUtil

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.dropbox.core.android.Auth
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.v2.files.FileMetadata

class DropboxUtils(  var activity: Activity,   var singnoutView: View) {



    //登录授权
    fun loginDropbox(key: String) {

        Auth.startOAuth2Authentication(activity, key)
    }

    //判定是否登录了dropbox

    fun hasToken(): Boolean {
        // Only the persisted token counts, so a token that Auth has returned but getToken has not
        // yet saved gives false.
        val prefs = activity.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE)
        val accessToken = prefs.getString("access-token", null)
        return accessToken != null
    }

    //加载
    fun getToken() {
        val prefs = activity.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE)
        var accessToken = prefs.getString("access-token", null)
        // The OAuth result is used only when nothing is stored; when neither source has a token,
        // no client is initialised.
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token()
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply()

                initAndLoadData(accessToken)
            }
        } else {
            initAndLoadData(accessToken)
        }

        // Store the user id if it changed
        val uid = Auth.getUid()
        val storedUid = prefs.getString("user-id", null)
        // The uid is written only when the SDK reports one that differs from the stored value, so
        // a null uid keeps the old value.
        if (uid != null && uid != storedUid) {
            prefs.edit().putString("user-id", uid).apply()
        }
    }

    fun initAndLoadData(accessToken: String) {
        // This must run before the next line, which reads the client back from the factory.
        DropboxClientFactory.init(accessToken)
        PicassoClient.init(activity.applicationContext, DropboxClientFactory.getClient())
    }

    //退出dropbox
    fun signOut() {
        val prefs = activity.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE)
        val edit = prefs.edit()
        edit.remove("access-token")
        edit.remove("user-id")
        edit.commit()


        DropboxClientFactory.clearClient()

        // Dropping the stored auth result keeps getToken from reading the previous session's token
        // through Auth.getOAuth2Token.
        AuthActivity.result = null

        CookieSyncManager.createInstance(activity.baseContext)
        CookieManager.getInstance().removeAllCookie()



        singnoutView.visibility = View.GONE


    }

    fun upLoadFile(callback: UploadFileTask.Callback,vararg params: String) {

        UploadFileTask(activity, DropboxClientFactory.getClient(), callback).execute(*params)

    }

    fun downLoadFile(file: FileMetadata, callback: DownloadFileTask.Callback) {
        DownloadFileTask(activity, DropboxClientFactory.getClient(), callback).execute(file)

    }
}
