/*
 * Screen that overlays a resizable vignette on a picture and saves the combined image. The picture
 * is loaded and fitted into its frame, then the vignette frame is sized to match. The overlay
 * inside that frame is scaled from the seek bar. The confirm button goes through an ad before
 * saving. Saving merges the image and overlay off the main thread and returns the saved picture in
 * the result intent.
 */
package com.bramerel.edit.lthree.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ViewIds
import com.bramerel.edit.lthree.blur.ImageUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread

class PsVignetteActivity : PictureBaseActivity() {
	override fun getLayoutId(): Int =
		R.layout.activity_ps_vignette

	override fun initViews() {
		// When this returns true, none of the setup below runs.
		if (loadPictureFromIntent()) return
		findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("暗角")
		findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
		findViewById<QMUITopBarLayout>(ViewIds.top_bar).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { showAdThenContinue() }

		loadPictureBitmap({ displayPicture(it) }, { showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "图片错误") })
		findViewById<SeekBar>(ViewIds.sb_size).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?) {
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
				// The scale only updates when the drag ends. With progress 30 the scale is 0.7, so
				// the overlay becomes 1.7 times the frame's width and height. Higher progress
				// gives a smaller overlay.
				resizeVignette(1f - findViewById<SeekBar>(ViewIds.sb_size).progress / 100f)
			}
		})
		loadBannerAds(findViewById(ViewIds.fl_ad), findViewById(ViewIds.fl_banner))
	}

	override fun continueAfterAd() {
		super.continueAfterAd()
		// Posting to the top bar queues the save behind any pending UI work.
		findViewById<QMUITopBarLayout>(ViewIds.top_bar).post {
			savePicture()
		}
	}

	// Enlarges the vignette overlay beyond its frame by the given fraction of the frame size.
	private fun resizeVignette(scale: Float) {
		val imageView = findViewById<ImageView>(ViewIds.iv_vignette)
		val params = imageView.layoutParams
		// The frame's current size is read, so this only gives a useful result after the frame has
		// been laid out. With scale 1 the overlay is twice the frame's size.
		params.width = findViewById<FrameLayout>(ViewIds.fl_vignette).width + (findViewById<FrameLayout>(ViewIds.fl_vignette).width * scale).toInt()
		params.height = findViewById<FrameLayout>(ViewIds.fl_vignette).height + (findViewById<FrameLayout>(ViewIds.fl_vignette).height * scale).toInt()
		findViewById<ImageView>(ViewIds.iv_vignette).layoutParams = params
	}

	private fun displayPicture(bitmap: Bitmap) {
		// Posting waits until fl_picture has a measured size.
		findViewById<FrameLayout>(ViewIds.fl_picture).post {
			val params = findViewById<ImageView>(ViewIds.image).layoutParams

			val aspectRatio = bitmap.width.toFloat() / bitmap.height
			// Fits the bitmap inside the frame. For example, a 2000x1000 bitmap (ratio 2) in a
			// 1000x1500 frame (ratio 0.67) takes the full width, so it is shown at 1000x500.
			if (aspectRatio > findViewById<FrameLayout>(ViewIds.fl_picture).width.toFloat() / findViewById<FrameLayout>(ViewIds.fl_picture).height)
			{
				params.width = findViewById<FrameLayout>(ViewIds.fl_picture).width
				params.height = (findViewById<FrameLayout>(ViewIds.fl_picture).width / aspectRatio).toInt()
			}
			else
			{
				params.width = (aspectRatio * findViewById<FrameLayout>(ViewIds.fl_picture).height).toInt()
				params.height = findViewById<FrameLayout>(ViewIds.fl_picture).height
			}
			findViewById<ImageView>(ViewIds.image).layoutParams = params
			findViewById<ImageView>(ViewIds.image).setImageBitmap(bitmap)

			val vignetteParams = findViewById<FrameLayout>(ViewIds.fl_vignette).layoutParams
			vignetteParams.width = params.width
			vignetteParams.height = params.height
			findViewById<FrameLayout>(ViewIds.fl_vignette).layoutParams = vignetteParams
			// The second post lets the vignette frame take its new size before the overlay is
			// scaled from it and shown.
			findViewById<FrameLayout>(ViewIds.fl_vignette).post {
				resizeVignette(1f)
				findViewById<ImageView>(ViewIds.iv_vignette).visibility = View.VISIBLE
			}
		}
	}

	private fun savePicture() {
		showLoading()
		thread {
			// The drawable is cast to BitmapDrawable, so this relies on displayPicture having set
			// a bitmap.
			val bitmap = ImageUtils.mergeBitmap(
					(findViewById<ImageView>(ViewIds.image).drawable as BitmapDrawable).bitmap,
					ImageUtils.viewToBitmap(findViewById<FrameLayout>(ViewIds.fl_vignette))
			)
			val picture = ImageUtils.saveBitmap(mContext, bitmap, App.getContext().savePath)
			// Finishing the screen and changing the UI run back on the main thread.
			runOnUiThread {
				hideLoading()
				setResult(Activity.RESULT_OK, buildResultIntent(picture))
				finish()
			}
		}
	}

	companion object Navigator {
		fun createIntent(context: Context?, picture: String): Intent {
			return Intent(context, PsVignetteActivity::class.java).apply {
				// The picture path is stored under the key "Picture".
				putExtra("Picture", picture)
			}
		}
	}
}
