/*
 * Lets the user pick a mask shape for a picture and hands the choice back inside a ParamsModel.
 * The model comes in as an intent extra and is changed in place by taps on the horizontal shape
 * list. It is returned with RESULT_FIRST_USER only when the confirm button is pressed, while
 * cancel just finishes. Sizing the mask view waits on posted layout passes, and a mask the model
 * already holds is reapplied once the view has its final size.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.adapter.MaskAdapter
import com.bramerel.edit.lthree.entity.ParamsModel
import com.zero.magicshow.widget.MaskShapeView
import kotlinx.android.synthetic.main.activity_mask_shape.*

class MaskShapeActivity : PictureBaseActivity() {

    companion object {
        /**
         * The "Model" key is the same one initViews reads and returnResult writes.
         */
        fun newIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val intent = Intent(context, MaskShapeActivity::class.java)
            intent.putExtra("Picture", picture)
            intent.putExtra("Model", model)
            return intent
        }
    }

    // A value of -1 in both mask and maskPosition means no shape is chosen, and the two fields are
    // always set together.
    private lateinit var model: ParamsModel
    private lateinit var adapter: MaskAdapter

    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("Model", model)
        setResult(RESULT_FIRST_USER, intent)
        finish()
    }

    private fun layoutMaskView(bitmap: Bitmap) {
        // Posting waits until fl_picture has been measured, because a view's width and height are
        // zero before layout.
        fl_picture.post {
            // Fit the mask view to the picture's aspect ratio inside the container
            val maskShapeView: MaskShapeView = mask_shape
            val layoutParams = maskShapeView.layoutParams
            // This is an aspect fit. A 2000x1000 bitmap (rate 2) in a 1000x1500 container (0.67)
            // is wider, so the view becomes 1000x500. A 1000x2000 bitmap (0.5) in the same
            // container takes the else branch and becomes 750x1500.
            val rate = bitmap.width.toFloat() / bitmap.height
            val targetRate = fl_picture.width.toFloat() / fl_picture.height
            if (rate > targetRate) {
                layoutParams.width = fl_picture.width
                layoutParams.height = (fl_picture.width / rate).toInt()
            } else {
                layoutParams.width = (fl_picture.height * rate).toInt()
                layoutParams.height = fl_picture.height
            }
            maskShapeView.layoutParams = layoutParams
            maskShapeView.setImageBitmap(bitmap)
            // The second post runs after the new size is applied, so a mask the model already
            // holds is drawn at the final size and its list item is marked selected.
            maskShapeView.post {
                if (model.maskPosition != -1) {
                    adapter.selectedPosition = model.maskPosition
                    maskShapeView.setMaskShape(
                        BitmapFactory.decodeResource(
                            resources,
                            model.mask
                        )
                    )
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mask_shape
    }

    override fun initViews() {
        if (loadPictureFromIntent()) {
            return
        }
        // Without a model there is nothing to edit or return, so the screen closes.
        val m = intent.getParcelableExtra<ParamsModel>("Model")
        if (m == null) {
            finish()
            return
        } else {
            model = m
        }
        topBar.setTitle("图形")
        val left = topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
        left.setOnClickListener { v -> finish() }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { v -> returnResult() }

        loadPictureBitmap({ b -> layoutMaskView(b) }, { showTip(topBar, "图片错误") })

        adapter = MaskAdapter()
        // Tapping the already selected item clears the mask and passes null to the view. Tapping
        // any other item stores its checkIcon resource id and position and decodes that resource
        // as the new mask.
        adapter.setOnItemClickListener { _, _, position ->
            val b: Bitmap?
            if (adapter.selectedPosition == position) {
                model.mask = -1
                model.maskPosition = -1
                adapter.selectedPosition = -1
                b = null
            } else {
                model.mask = adapter.getItem(position).checkIcon
                model.maskPosition = position
                adapter.selectedPosition = model.maskPosition
                b = BitmapFactory.decodeResource(resources, model.mask)
            }
            mask_shape.setMaskShape(b)
        }
        recycler_mask_shape.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_mask_shape.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_mask_shape.adapter = adapter

        loadBannerAds(adContainer, adLoadingTv)
    }

}
