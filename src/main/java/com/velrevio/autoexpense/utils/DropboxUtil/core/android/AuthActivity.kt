package com.velrevio.autoexpense.utils.DropboxUtil.core.android

import android.content.Intent

/** The result of the Dropbox SDK's sign-in screen (com.dropbox.core.android.AuthActivity.result). */
object AuthActivity {
    var result: Intent?
        get() = com.dropbox.core.android.AuthActivity.result
        set(value) {
            com.dropbox.core.android.AuthActivity.result = value
        }
}
