package com.velrevio.autoexpense.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.core.content.FileProvider
import com.velrevio.autoexpense.R
import java.io.File

/**
 * Hands mail, SMS and store links to the apps of the device. Files are shared through the app's
 * FileProvider (authority = package name, as CameraUtils uses it).
 */
object SmsUtils {

    /** Opens a mail app with the file at path attached and the subject filled in. */
    fun sendAttachmentEmail(activity: Activity, path: String, subject: String?) {
        // getUriForFile throws IllegalArgumentException for a path outside the provider's
        // configured folders.
        val uri = FileProvider.getUriForFile(activity, activity.packageName, File(path))
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets the receiving mail app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, subject))
    }

    /** Opens a mail app with the subject and, as the body, what the field holds now. */
    fun sendNoAttachmentsEmail(activity: Activity, subject: String, editText: EditText) {
        // "mailto:" without an address limits the choice to mail apps and leaves the recipient to
        // the user.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, editText.text.toString())
        activity.startActivity(Intent.createChooser(intent, subject))
    }

    /** Opens an SMS app with a message naming the app and its store page. */
    fun sendSms(activity: Activity, pkg: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
        // SMS apps read the message text from the "sms_body" extra.
        intent.putExtra("sms_body", activity.getString(R.string.app_name) + " " + STORE_URL + pkg)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)))
    }

    /** Opens the app's page in the store app, or in the browser when no store app is there. */
    fun launchAppDetail(activity: Activity, pkg: String) {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
        // With no app for market: links, startActivity would throw ActivityNotFoundException, so
        // the web page is opened instead.
        if (intent.resolveActivity(activity.packageManager) == null) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + pkg))
        }
        activity.startActivity(intent)
    }

    private const val STORE_URL = "https://play.google.com/store/apps/details?id="
}
