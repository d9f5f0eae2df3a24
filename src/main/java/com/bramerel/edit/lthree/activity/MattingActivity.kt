/*
 * Cuts out part of the shared image held in ImageOptions.bitmap, using a matting view whose mode
 * is picked from a horizontal list or preset by the launch type. Each edit, undo, redo or mode
 * change refreshes the undo and redo buttons from the view's own history. Confirming goes through
 * an ad first. After that, the cut-out is flattened onto white, written back to
 * ImageOptions.bitmap and saved on a worker thread before the screen closes.
 */
package com.bramerel.edit.lthree.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ads.AdBaseActivity
import com.bramerel.edit.lthree.blur.ImageOptions
import com.bramerel.edit.lthree.blur.ImageUtils
import kotlinx.android.synthetic.main.activity_fun_matting.*
import lib.photo.matting.adapter.MattingAdapter
import lib.photo.matting.model.MattingModel
import kotlin.concurrent.thread

class MattingActivity : AdBaseActivity() {

    private lateinit var mattingAdapter: MattingAdapter

    private var mattingType: Int = 0

    /**
     * The button states are read from matting_view, so this must run after every call that changes
     * the view's history.
     */
    private fun updateUndoRedoButtons() {
        qib_undo.isEnabled = matting_view.canUndo()
        qib_redo.isEnabled = matting_view.canRedo()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fun_matting
    }

    override fun initViews() {
        // With no image there is nothing to edit, so the screen closes.
        if (ImageOptions.bitmap == null) {
            finish()
            return
        }

        topBar.setTitle("抠图")
        topBar.addLeftBackImageButton().setOnClickListener { v -> onBackPressedCustom() }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { v -> showAdThenContinue() }

        val adapter = MattingAdapter()
        adapter.setColor(Color.parseColor("#EC9FEB"))
        adapter.setSelectColor(Color.GRAY)
        adapter.setCallback { model ->
            mattingType = model.type
            // Type 0 selects the default mode and type 1 selects free drawing. Any other type is
            // passed to useShape as the shape id.
            when (model.type) {
                0 -> matting_view.useDefaultMode()
                1 -> matting_view.startDrawing()
                else -> matting_view.useShape(model.type)
            }
            updateUndoRedoButtons()
        }
        mattingAdapter = adapter

        recycler_picture_matting.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_picture_matting.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_picture_matting.adapter = mattingAdapter

        qib_undo.setOnClickListener { v ->
            matting_view.undo()
            updateUndoRedoButtons()
        }

        qib_redo.setOnClickListener { v ->
            matting_view.redo()
            updateUndoRedoButtons()
        }

        updateUndoRedoButtons()

        matting_view.loadBitmap(ImageOptions.bitmap)
        matting_view.setOnActionListener {
            updateUndoRedoButtons()
        }

        loadBannerAds(adContainer, adLoadingTv)

        // Preselect a matting mode according to the launch type
        topBar.postDelayed({
            // After 500 ms, Type 0 selects list position 1 with free drawing. Any value other than
            // 0 or 1 leaves nothing preselected.
            when (intent.getIntExtra("Type", 0)) {
                0 -> {
                    mattingAdapter.setSelectedPosition(1)
                    matting_view.startDrawing()
                }
                1 -> {
                    // Shape mode needs the shape type from model index 2, matching the adapter
                    // position selected next. startDrawing comes first, so the shape's mode stays.
                    matting_view.startDrawing()
                    matting_view.useShape(MattingModel.getModels()[2].type)
                    mattingAdapter.setSelectedPosition(2)
                }
            }
        }, 500)
    }

    /**
     * This runs after the ad started by the confirm button. The work is posted to the top bar, so
     * it runs on the UI thread.
     */
    override fun continueAfterAd() {
        super.continueAfterAd()

        topBar.post {
            if (!matting_view.hasMattingArea()) {
                showTip(topBar, "请先绘制抠图区域")
                return@post
            }
            showLoading("正在保存...")
            val bitmap = matting_view.mattingImage
            // Painting white first and then drawing the matting image on top gives an opaque
            // ARGB_8888 copy of the same size, in which any transparent pixels end up white.
            val b = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(b)

            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(bitmap, 0f, 0f, null)

            // The flattened copy replaces the shared image, so later readers of
            // ImageOptions.bitmap get the cut-out.
            ImageOptions.bitmap = b

            // Saving runs off the UI thread, so hiding the loader, showing the toast and finishing
            // must go back through runOnUiThread.
            thread {
                ImageUtils.saveBitmap(this, ImageOptions.bitmap, App.getContext().savePath)
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    /**
     * The view is released before the base class tears down the activity.
     */
    override fun onDestroy() {
        matting_view.release()
        super.onDestroy()
    }

    override fun onBackPressedCustom() {
        // While the view is untouched, back leaves as usual. Otherwise it clears the list
        // selection, resets the view and refreshes the buttons instead of leaving.
        if (matting_view.isUntouched()) {
            super.onBackPressedCustom()
        } else {
            mattingAdapter.setSelectedPosition(-1)
            matting_view.reset()
            updateUndoRedoButtons()
        }
    }

}
