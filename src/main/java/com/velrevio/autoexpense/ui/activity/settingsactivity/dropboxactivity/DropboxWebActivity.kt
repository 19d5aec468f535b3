/*
 * Hosts a WebView that loads the URI passed in the launching intent's data and shows load progress
 * on a bar. It watches each page start, and when a navigation reaches a URL whose scheme matches
 * the fixed scheme string checked below, it hands that URL to the system with ACTION_VIEW and
 * closes the screen. The Cancel text also closes it. initView loads the page and then installs the
 * clients, and finish tears the WebView down on every exit path.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.dropboxactivity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.keyboardutil.KeyBoardListener

import kotlinx.android.synthetic.main.dropboxweb_activity.*

class DropboxWebActivity : BaseActivity() {
    override fun initView() {
        super.initView()
        KeyBoardListener.getInstance(this, getStatusBarHeight()).init()
        title_tv.text = getString(R.string.LinktoDropbox)
        back_tv.visibility = View.INVISIBLE
        right_tv.text = getString(R.string.Cancel)

        right_tv.setOnClickListener {
            finish()
        }

        drop_wv.settings.javaScriptEnabled = true
        //获得OAuth授权页面的URL并加载页面
        var intent = getIntent()
        // intent.data is the only input, and its string form is loaded unchanged.
        var uri = intent.data.toString()
        drop_wv.loadUrl(uri)

        progress_pb.max=100

        initdrop_wv()
    }
    private fun initdrop_wv() {

        val builder = AlertDialog.Builder(this)

        drop_wv.setBackgroundColor(Color.TRANSPARENT);
        drop_wv.setAlpha(1f);

        //监听进程变化
        drop_wv.webChromeClient = object : WebChromeClient() {
            // The bar is made visible again on the first callback of each load and hidden once
            // progress reaches 100, so every new load shows it from GONE.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                //newProgress进度范围是0到100，0时是页面加载刚开始，100时是加载完成
                if (progress_pb.visibility == View.GONE)
                    progress_pb.visibility = View.VISIBLE
                progress_pb.progress = newProgress
                if (progress_pb.progress == 100)
                    progress_pb.visibility = View.GONE
            }
        }

        //页面开始加载
        drop_wv.webViewClient = object : WebViewClient() {
            // The scheme is checked when a page starts so the matching URL is caught and loading
            // is stopped before the WebView goes further with it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                //判断页面是否与Scheme跳转地址一致
                val uri = Uri.parse(url)
                // A null scheme, from a null or relative url, makes the null-safe equals return
                // false, so such pages load normally.
                if (uri.scheme.equals("db-your_app_key")) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                    drop_wv.stopLoading()
                    finish()
                }
            }
        }
    }

    // super.finish runs first, and then the WebView is cleared, stopped and destroyed, so nothing
    // may touch drop_wv after finish, including when finish is called from onPageStarted.
    override fun finish() {
        super.finish()
        drop_wv.removeAllViews()
        drop_wv.stopLoading()
        drop_wv.destroy()
    }

    override fun initLayout(): Int {
        return R.layout.dropboxweb_activity
    }

}
