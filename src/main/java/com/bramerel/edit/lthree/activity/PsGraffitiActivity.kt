/*
 * Lets the user draw over a picture and save the drawing merged into it. initViews loads the
 * picture, then fitPictureToView sizes the image view and the GraffitiView overlay to the same
 * on-screen rectangle. setupListeners connects the colour pickers, stroke-size seek bar, undo
 * button and pen/eraser radio group to the overlay. The confirm button goes through the base
 * class's ad flow; continueAfterAd then calls saveGraffiti, which merges the bitmaps on a worker
 * thread and opens PsSaveActivity with the saved path.
 */
package com.bramerel.edit.lthree.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.ViewIds
import com.bramerel.edit.lthree.blur.ImageUtils
import com.bramerel.edit.lthree.view.ColorPickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.widget.GraffitiView
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

/**
 * The image view and the graffiti overlay are shared state for every handler here: each handler
 * looks them up by id.
 */
class PsGraffitiActivity : PictureBaseActivity() {

    companion object {
        /**
         * Exposed as a static field so Java callers can reach it as PsGraffitiActivity.launcher.
         */
        @JvmField val launcher = Launcher()
    }

    /**
     * Starting pen colour. It is also the middle entry of the colour list, so the list and the pen
     * agree before the user picks anything.
     */
    private val graffitiColor = Color.rgb(0, 255, 255)

    override fun getLayoutId(): Int = com.bramerel.edit.lthree.R.layout.activity_ps_graffiti

    override fun initViews() {
        // When loadPictureFromIntent returns true, no view setup, picture loading or listeners
        // happen.
        if (loadPictureFromIntent()) return

        findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
            setTitle("涂鸦")
            addLeftImageButton(com.bramerel.edit.lthree.R.mipmap.ic_ps_cancel, com.bramerel.edit.lthree.R.id.top_bar_left_image).setOnClickListener {
                finish()
            }
            addRightImageButton(com.bramerel.edit.lthree.R.mipmap.ic_ps_sure, com.bramerel.edit.lthree.R.id.top_bar_right_image).setOnClickListener {
                // Confirm saves only when strokes exist. With no strokes it closes the screen like
                // cancel, skipping the ad and save.
                val hasGraffiti = this@PsGraffitiActivity.findViewById<GraffitiView>(ViewIds.graffiti).hasGraffiti()
                if (hasGraffiti) {
                    showAdThenContinue()
                    return@setOnClickListener
                } else {
                    finish()
                }
            }
        }

        // The first lambda receives the decoded bitmap and the second handles failure by showing a
        // tip anchored on the top bar.
        loadPictureBitmap(
                { bitmap ->
                    fitPictureToView(bitmap)
                },
                {
                    showTip(findViewById(ViewIds.topBar), "图片错误")
                }
        )
        setupListeners()

        loadBannerAds(findViewById(ViewIds.adContainer1), findViewById(ViewIds.adContainer2))
    }

    private fun fitPictureToView(bitmap: Bitmap) {
        // Posted so the container has been laid out and reports real width and height; before
        // layout both can be zero.
        findViewById<FrameLayout>(ViewIds.flPicture).post {
            val layoutParams = findViewById<ImageView>(ViewIds.image).layoutParams
            val bitmapRatio = bitmap.width.toFloat() / bitmap.height
            // Aspect-fit: whichever side would overflow is pinned to the container. A 2000x1000
            // bitmap (ratio 2.0) in a 1080x1200 container (ratio 0.9) gets 1080x540. A 1000x2000
            // bitmap (ratio 0.5) gets 600x1200.
            if (bitmapRatio > findViewById<FrameLayout>(ViewIds.flPicture).width.toFloat() / findViewById<FrameLayout>(ViewIds.flPicture).height) {
                layoutParams.width = findViewById<FrameLayout>(ViewIds.flPicture).width
                layoutParams.height = (findViewById<FrameLayout>(ViewIds.flPicture).width / bitmapRatio).toInt()
            } else {
                layoutParams.width = (bitmapRatio * findViewById<FrameLayout>(ViewIds.flPicture).height).toInt()
                layoutParams.height = findViewById<FrameLayout>(ViewIds.flPicture).height
            }
            findViewById<ImageView>(ViewIds.image).layoutParams = layoutParams
            findViewById<ImageView>(ViewIds.image).setImageBitmap(bitmap)

            val graffitiView = findViewById<GraffitiView>(ViewIds.graffiti)
            val viewLayoutParams = graffitiView.layoutParams
            // Gives the overlay exactly the image's displayed size, so strokes sit over the
            // picture area and not over the letterbox margins.
            viewLayoutParams.width = layoutParams.width
            viewLayoutParams.height = layoutParams.height
            graffitiView.layoutParams = viewLayoutParams
            graffitiView.visibility = View.VISIBLE
            graffitiView.setColor(graffitiColor)
        }
    }


    private fun saveGraffiti() {
        showLoading()
        // Merging and writing the file run off the main thread; showLoading covers the wait until
        // saveBitmap hides it.
        thread {
            saveBitmap()
        }
    }

    private fun saveBitmap() {
        // Reads the bitmap that fitPictureToView put into the image view, so it depends on that
        // step having run.
        val pictureBitmap = (findViewById<ImageView>(ViewIds.image).drawable as BitmapDrawable).bitmap
        val mergedBitmap = ImageUtils.mergeBitmap(pictureBitmap, findViewById<GraffitiView>(ViewIds.graffiti).paintBit)
        val path = ImageUtils.saveBitmap(mContext, mergedBitmap, App.getContext().savePath)
        // Loading, navigation and finish touch the UI, so they are posted back to the main thread
        // once the file path is known.
        runOnUiThread {
            hideLoading()
            PsSaveActivity.start(mActivity, path)
            finish()
        }
    }

    private fun setupListeners() {
        findViewById<ColorPickerView>(ViewIds.colorPicker).setOnColorPickerChangeListener(object :
                ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                // The colour chosen on the picker becomes the middle entry of the three-entry
                // list, between black and white. The pen then takes whatever entry the list
                // reports as current.
                findViewById<ColorPickerView>(ViewIds.colorList).setColors(Color.BLACK,
                        color,
                        Color.WHITE
                )
                findViewById<GraffitiView>(ViewIds.graffiti).setColor(findViewById<ColorPickerView>(ViewIds.colorList).getColor())
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }

        })
        findViewById<ColorPickerView>(ViewIds.colorList).setColors(
                Color.BLACK,
                graffitiColor,
                Color.WHITE
        )
        findViewById<ColorPickerView>(ViewIds.colorList).setOnColorPickerChangeListener(object :
                ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                findViewById<GraffitiView>(ViewIds.graffiti).setColor(color)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }

        })
        // The stroke width is the seek bar progress plus 5
        findViewById<SeekBar>(ViewIds.sbSize).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
            ) {
                // Only the label updates while dragging. Programmatic progress changes from the
                // radio group also land here and refresh the label.
                findViewById<TextView>(ViewIds.tvSize).text = (progress + 5).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The new width is applied when the drag ends, and only to the active tool, so pen
                // and eraser keep separate widths.
                if (findViewById<GraffitiView>(ViewIds.graffiti).isEraser()) {
                    findViewById<GraffitiView>(ViewIds.graffiti).setEraserWidth(
                            (findViewById<SeekBar>(ViewIds.sbSize).progress + 5).toFloat()
                    )
                } else {
                    findViewById<GraffitiView>(ViewIds.graffiti).setGraffitiWidth(
                            (findViewById<SeekBar>(ViewIds.sbSize).progress + 5).toFloat()
                    )
                }
            }

        })
        findViewById<QMUIAlphaImageButton>(ViewIds.btnUndo).setOnClickListener {
            findViewById<GraffitiView>(ViewIds.graffiti).undo()
        }

        // Switching tools hides the colour controls for the eraser. It also moves the seek bar to
        // that tool's stored width minus 5, the inverse of the plus-5 mapping. For example, a pen
        // width of 12 puts the bar at 7.
        findViewById<RadioGroup>(ViewIds.rgGraffiti).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                com.bramerel.edit.lthree.R.id.rb_graffiti1 -> {
                    findViewById<ColorPickerView>(ViewIds.colorPicker).visibility = View.VISIBLE
                    findViewById<ColorPickerView>(ViewIds.colorList).visibility = View.VISIBLE
                    findViewById<GraffitiView>(ViewIds.graffiti).setEraser(false)
                    findViewById<SeekBar>(ViewIds.sbSize).progress =
                            findViewById<GraffitiView>(ViewIds.graffiti).getGraffitiWidth().toInt() - 5
                }
                com.bramerel.edit.lthree.R.id.rb_graffiti2 -> {
                    findViewById<ColorPickerView>(ViewIds.colorPicker).visibility = View.INVISIBLE
                    findViewById<ColorPickerView>(ViewIds.colorList).visibility = View.INVISIBLE
                    findViewById<GraffitiView>(ViewIds.graffiti).setEraser(true)
                    findViewById<SeekBar>(ViewIds.sbSize).progress =
                            findViewById<GraffitiView>(ViewIds.graffiti).getEraserWidth().toInt() - 5
                }
            }
        }
    }

    override fun continueAfterAd() {
        super.continueAfterAd()
        findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
            // Saving is posted onto the top bar's queue, so it runs after the current message
            // finishes and not inside the continueAfterAd call itself.
            post {
                saveGraffiti()
            }
        }
    }

    class Launcher {
        fun start(context: Context?, picture: String) {
            // With a null context, nothing is launched.
            if (context == null) return
            context.startActivity<PsGraffitiActivity>(
                    "Picture" to picture
            )
        }

        /**
         * Builds the same "Picture" extra as start, for callers that launch the intent themselves.
         */
        fun createIntent(context: Context?, picture: String): Intent {
            return Intent(context, PsGraffitiActivity::class.java).apply {
                putExtra("Picture", picture)
            }
        }
    }
}
