/*
 * Shows a saved picture whose path comes in the "Picture" extra, prints the path, passes the file
 * to MediaScanUtils and offers sharing. Done sets RESULT_OK before finishing, while back only
 * finishes, so a screen that opened it for a result can tell the two apart.
 */
package com.bramerel.edit.lthree.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ads.AdBaseActivity
import com.bramerel.edit.lthree.blur.ShareUtils
import com.bumptech.glide.Glide
import com.media.scanner.file.utils.MediaScanUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 保存成功页面：显示保存的图片，可分享；完成时返回 RESULT_OK，打开它的编辑页面随之关闭
 */
class PsSaveActivity : AdBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_ps_save

    override fun initViews() {
        val picture = intent.getStringExtra("Picture")
        // With no path there is nothing to show, so the screen closes at once.
        if (picture.isNullOrEmpty()) {
            finish()
            return
        }

        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setTitle("保存")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        Glide.with(this).load(picture).into(findViewById<ImageView>(R.id.iv_save_picture))
        findViewById<TextView>(R.id.tv_save_path).text = "已保存至：$picture"
        // 加入系统相册
        MediaScanUtils.scanFileAsync(this, picture)

        findViewById<TextView>(R.id.tv_save_share).setOnClickListener { ShareUtils.shareImage(this, picture) }
        findViewById<TextView>(R.id.tv_save_done).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        loadBannerAds(findViewById<FrameLayout>(R.id.bannerView), findViewById<FrameLayout>(R.id.bannerView2))
    }

    companion object {
        /**
         * JvmStatic lets Java call PsSaveActivity.createIntent directly, as the filter and sticker
         * screens do.
         */
        @JvmStatic
        fun start(context: Context?, picture: String) {
            // A null context starts nothing.
            context?.startActivity(createIntent(context, picture))
        }

        @JvmStatic
        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsSaveActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }
    }
}
