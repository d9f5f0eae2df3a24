/*
 * Lets the user place a picture on a styled canvas and returns the edited settings to the caller.
 * Setup reads a ParamsModel from the intent and applies its aspect ratio, padding, background
 * image, frame and mask colour to the layout. The model field is the one shared state: the two
 * colour pickers, the media-picker result and the background menu all change it. The confirm
 * button sends it back with RESULT_FIRST_USER. A loaded background is shown blurred with the mask
 * dimmed to alpha 0.3, and removing it restores alpha 1.
 */
package com.bramerel.edit.lthree.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ViewIds
import com.bramerel.edit.lthree.blur.ImageUtils
import com.bramerel.edit.lthree.entity.ParamsModel
import com.bramerel.edit.lthree.view.ColorPickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class SpaceCanvasActivity : PictureBaseActivity() {

    companion object IntentFactory {
        /**
         * Puts the picture path under "Picture" and the model under "Model"; initViews reads
         * "Model" back with that exact key.
         */
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            return Intent(context, SpaceCanvasActivity::class.java).apply {
                putExtra("Picture", picture)
                putExtra("Model", model)
            }
        }
    }

    /**
     * Assigned in initViews before any listener that reads it is attached.
     */
    private lateinit var model: ParamsModel

    /**
     * Cyan middle stop of color_list until the large picker replaces it.
     */
    private val defaultColor = Color.rgb(0, 255, 255)

    override fun getLayoutId() = R.layout.activity_space_canvas

    override fun initViews() {
        // A true result ends setup here, so no view below is configured.
        if (loadPictureFromIntent()) return

        // Without a "Model" extra the activity closes before touching any view that needs the
        // model.
        model = intent.getParcelableExtra("Model") ?: run {
            finish()
            return
        }

        findViewById<QMUITopBarLayout>(ViewIds.topbar).apply {
            setTitle("画布")
            // Cancelling finishes without setting a result, so the caller gets none of the edits.
            addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener {
                finish()
            }

            addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener {
                returnResultAndFinish()
            }
        }

        // The success callback sizes the frame to the bitmap, and the failure callback shows a tip
        // anchored to the top bar.
        loadPictureBitmap({
            resizePictureFrame(it)
        }, {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "图片错误")
        })

        // Only ratios other than the literal "1:1" string are written; the layoutParams are
        // reassigned so the new dimensionRatio takes effect in the next layout.
        if (model.ratio != "1:1") {
            findViewById<FrameLayout>(ViewIds.fl_container).apply {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = model.ratio
                }.also {
                    layoutParams = it
                }
            }
        }

        // Padding is symmetric, horizontal on both sides and vertical on both; when both values
        // are zero the layout's own padding is kept.
        if (model.paddingV > 0 || model.paddingH > 0) {
            findViewById<FrameLayout>(ViewIds.fl_picture).apply {
                setPadding(
                    model.paddingH,
                    model.paddingV,
                    model.paddingH,
                    model.paddingV
                )
            }
        }

        // A null or empty path means no background, so nothing is loaded.
        if (model.bg.isNullOrEmpty().not()) {
            loadBackground()
        }

        // -1 marks "no frame"; otherwise model.frame is used as a drawable resource id.
        if (model.framePosition != -1) {
            findViewById<ImageView>(ViewIds.frame).apply {
                visibility = View.VISIBLE
            }.also {
                it.setImageResource(model.frame)
            }
        }

        findViewById<View>(ViewIds.v_mask).apply {
            setBackgroundColor(model.maskColor)
        }

        findViewById<ColorPickerView>(ViewIds.color_picker).apply {

            setOnColorPickerChangeListener(object :
                ColorPickerView.OnColorPickerChangeListener {
                override fun onColorChanged(
                    picker: ColorPickerView,
                    color: Int,
                ) {
                    // The picked colour becomes the middle of the black→colour→white strip, and
                    // the mask takes whatever colour the strip now reports at its selection. That
                    // can differ from the raw picked colour.
                    this@SpaceCanvasActivity.findViewById<ColorPickerView>(ViewIds.color_list)
                        .setColors(Color.BLACK, color, Color.WHITE)
                    model.maskColor =
                        this@SpaceCanvasActivity.findViewById<ColorPickerView>(ViewIds.color_list).color
                    this@SpaceCanvasActivity.findViewById<View>(ViewIds.v_mask)
                        .setBackgroundColor(model.maskColor)
                }

                override fun onStartTrackingTouch(picker: ColorPickerView?) {
                }

                override fun onStopTrackingTouch(picker: ColorPickerView?) {
                }
            })
        }

        // The strip starts at black, defaultColor, white, and its own changes write straight into
        // the mask colour.
        findViewById<ColorPickerView>(ViewIds.color_list).also {
            it.setColors(Color.BLACK, defaultColor, Color.WHITE)
        }.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                model.maskColor = color
                findViewById<View>(ViewIds.v_mask).setBackgroundColor(model.maskColor)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }
        })

        // Only a completed pick replaces bg and reloads it; a cancelled picker leaves the current
        // background as it was.
        val launcher = registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
            if (result.isPicker) {
                model.bg = result.firstPath
                loadBackground()
            }
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.btn_bg).setOnClickListener(
            BackgroundClickListener(this, launcher)
        )

        loadBannerAds(
            findViewById(ViewIds.fl_ad1),
            findViewById(ViewIds.fl_ad2)
        )
    }

    /**
     * Uses RESULT_FIRST_USER rather than RESULT_OK, so the caller must check for that code to read
     * the returned model.
     */
    private fun returnResultAndFinish() {
        Intent().apply {
            putExtra("Model", model)
            setResult(Activity.RESULT_FIRST_USER, this)
            finish()
        }
    }

    private fun loadBackground() {
        Glide.with(this)
            .asBitmap()
            .load(model.bg)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    // The bitmap is blurred before display, so the background never appears sharp.
                    findViewById<ImageView>(ViewIds.iv_bg).apply {
                        visibility = View.VISIBLE
                    }.also {
                        it.setImageBitmap(
                            ImageUtils.blur(mContext, resource)
                        )
                    }

                    findViewById<View>(ViewIds.v_mask).apply {
                        // Lowers the mask so the blurred background shows through it.
                        alpha = 0.3F
                    }
                }

            })
    }

    // Fits the picture frame to the bitmap's aspect ratio inside the available area
    private fun resizePictureFrame(bitmap: Bitmap) {
        // Fits the picture area to the bitmap's aspect ratio inside its laid-out size.
        findViewById<FrameLayout>(ViewIds.fl_picture).apply {
            // Posting waits for a layout pass so width and height are real rather than zero.
            post {

                val width: Int
                val height: Int
                findViewById<FrameLayout>(ViewIds.fl_picture).also {
                    width = it.width
                    height = it.height
                }

                val bitmapRatio = bitmap.width / bitmap.height.toFloat()
                val containerRatio = width / height.toFloat()
                val params = layoutParams

                // For example, with a 1000×800 area (ratio 1.25), a 1600×900 bitmap (1.78) is
                // wider, giving 1000×562. A 600×900 bitmap (0.667) gives 533×800.
                if (bitmapRatio > containerRatio) {
                    params.width = width
                    params.height = (width / bitmapRatio).toInt()
                } else {
                    params.width = (height * bitmapRatio).toInt()
                    params.height = height
                }

                layoutParams = params
                this@SpaceCanvasActivity.findViewById<ImageView>(ViewIds.iv_picture)
                    .setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Opens the picker directly when no background is set; otherwise it offers a menu to choose a
     * new background or remove the current one.
     */
    class BackgroundClickListener(
        private val activity: SpaceCanvasActivity,
        private val launcher: ActivityResultLauncher<MediaPickerParameter>,
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Reads the activity's model at click time, so it reflects the latest bg.
            if (activity.model.bg.isNullOrEmpty()) {
                launcher.launch(MediaPickerParameter())
                return
            }

            QMUIDialog.MenuDialogBuilder(activity)
                .apply {
                    val items = arrayOf("重选画布背景", "移除当前背景")
                    addItems(items, BackgroundDialogListener(this@BackgroundClickListener))
                }
                .show()
        }

        class BackgroundDialogListener(
            private val listener: BackgroundClickListener,
        ) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                // Item 0 opens the picker again; any other index removes the background.
                if (which == 0) {
                    listener.launcher.launch(MediaPickerParameter())
                    return
                }

                listener.activity.apply {
                    // Clears bg so it is not returned, hides the image and restores the mask to
                    // full opacity, undoing the 0.3 set in loadBackground.
                    model.bg = null
                    findViewById<ImageView>(ViewIds.iv_bg)
                        .visibility = View.GONE
                    findViewById<View>(ViewIds.v_mask)
                        .alpha = 1F
                }
            }
        }
    }
}
