package com.velrevio.autoexpense.utils.DropboxUtil.core.android

import android.content.Context

/** The Dropbox SDK's sign-in entry (com.dropbox.core.android.Auth), under the name the app imports. */
object Auth {
    fun startOAuth2Authentication(context: Context, appKey: String) =
        com.dropbox.core.android.Auth.startOAuth2Authentication(context, appKey)

    fun getOAuth2Token(): String? = com.dropbox.core.android.Auth.getOAuth2Token()

    fun getUid(): String? = com.dropbox.core.android.Auth.getUid()
}
