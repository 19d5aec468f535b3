package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import com.ibm.icu.text.CharsetDetector
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.fileutil.FileUtils
import fi.iki.elonen.NanoHTTPD
import kotlinx.android.synthetic.main.wifiimport_activity.*
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale

/**
 * Receives the CSV file over the local network. While the screen is open it serves a small upload
 * page at the address it shows: the device's Wi-Fi address, or the address named by the system
 * property "autoexpense.wifi.host" (e.g. 127.0.0.1 to listen on this machine only), on a free port.
 * An uploaded file is stored as files/import.csv and handed to ImportDataActivity the way
 * DropboxImportActivity hands on its download: the extras this screen got ("importType",
 * "autoZPK") plus "content", the decoded text.
 */
class WifiImportActivity : BaseActivity() {
    var server: UploadServer? = null

    override fun initLayout(): Int {
        return R.layout.wifiimport_activity
    }

    override fun initView() {
        super.initView()
        back_tv.setOnClickListener { finish() }
        // The system property, when set, wins over the Wi-Fi address, so the page can be served on
        // an address chosen from outside.
        val host = System.getProperty("autoexpense.wifi.host") ?: getWifiAddress()
        if (host == null) {
            showErrorDialog(getString(R.string.PleaseensureWifiorcellulardataisenabled))
            return
        }
        try {
            server = UploadServer(host)
            // The server is built with port 0, so the system picks a free port. The second
            // argument starts its threads as daemons, so they do not keep the process alive.
            server!!.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
            // The port is read only after start, because until then it is still 0.
            address_tv.text = "http://" + host + ":" + server!!.listeningPort + "/"
        } catch (e: IOException) {
            // Cleared so that onDestroy does not stop a server that never started.
            server = null
            showErrorDialog(getString(R.string.PleaseensureWifiorcellulardataisenabled))
        }
    }

    /** The device's IPv4 address on the Wi-Fi network, or null when it is not connected. */
    private fun getWifiAddress(): String? {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifiManager.connectionInfo?.ipAddress ?: 0
        // An address of 0 means there is no Wi-Fi connection.
        if (ip == 0) {
            return null
        }
        // WifiManager gives the address with its first octet in the lowest byte, e.g. 0x0101A8C0
        // becomes 192.168.1.1.
        return String.format(Locale.ROOT, "%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
    }

    /**
     * Reads the stored file as DropboxImportActivity reads its download: the charset ICU detects
     * (mapped by SystemUtil.getEncoding when it is not one SystemUtil.isChineseOrEnglish accepts),
     * then the files directory is deleted. An empty file opens nothing and leaves this screen open.
     */
    private fun handOn() {
        val fis = FileInputStream(File("/data/data/com.velrevio.autoexpense/files", "import.csv"))
        val buffer = fis.readBytes()
        fis.close()
        // The directory is deleted before the empty check, so an empty upload leaves no file
        // behind either.
        FileUtils.deleteDirectory("/data/data/com.velrevio.autoexpense/files")
        if (buffer.isEmpty()) {
            return
        }
        var codeString = Charset.forName(getEncode(buffer))
        if (!SystemUtil.isChineseOrEnglish(codeString.toString())) {
            codeString = Charset.forName(SystemUtil.getEncoding(codeString.toString()))
        }
        val exportInfo = String(buffer, codeString)
        if (exportInfo.isNotEmpty()) {
            val intent = Intent(this, ImportDataActivity::class.java)
            // This screen must have been opened with extras, or this throws.
            intent.putExtras(this.intent.extras!!)
            intent.putExtra("content", exportInfo)
            startActivity(intent)
            // Finishing triggers onDestroy, which stops the server.
            finish()
        }
    }

    fun getEncode(bytes: ByteArray): String {
        val detector = CharsetDetector()
        detector.setText(bytes)
        return detector.detect().name
    }

    override fun onDestroy() {
        server?.stop()
        super.onDestroy()
    }

    /**
     * GET answers the upload form; a POST with a "file" part stores it as files/import.csv and
     * hands it on from the main thread.
     */
    inner class UploadServer(host: String) : NanoHTTPD(host, 0) {
        override fun serve(session: IHTTPSession): Response {
            if (session.method == Method.POST) {
                val files = HashMap<String, String>()
                // parseBody writes each uploaded part to a temporary file and maps the part name
                // to that file's path.
                session.parseBody(files)
                val upload = files["file"]
                if (upload != null) {
                    val dir = File("/data/data/com.velrevio.autoexpense/files")
                    dir.mkdirs()
                    // NanoHTTPD removes its temporary file after the request, so the upload is
                    // copied. Overwriting replaces any earlier upload.
                    File(upload).copyTo(File(dir, "import.csv"), true)
                    // serve runs on a server thread, so the screen change is posted to the main
                    // thread.
                    mHandler.post { handOn() }
                    return newFixedLengthResponse(getPage(getString(R.string.Success)))
                }
            }
            // A GET, or a POST without a "file" part, gets the form.
            return newFixedLengthResponse(getPage("<form method=\"post\" enctype=\"multipart/form-data\">" +
                    "<input type=\"file\" name=\"file\" accept=\".csv\"> " +
                    "<input type=\"submit\" value=\"" + getString(R.string.Upload) + "\"></form>"))
        }

        private fun getPage(body: String): String {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + getString(R.string.app_name) +
                    "</title></head><body><h3>" + getString(R.string.app_name) + "</h3>" + body + "</body></html>"
        }
    }
}
