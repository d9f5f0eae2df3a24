/*
 * Lets the user pick one of three aspect ratios for a picture frame and previews the picture with
 * padding, an optional blurred background and a colored mask. initViews reads the model from the
 * intent built by createIntent, restores the saved ratio and padding, and wires the radio group so
 * each choice reshapes the frame and recomputes the padding. Confirming goes through
 * showAdThenContinue, and continueAfterAd sends the edited model back.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.blur.ImageUtils
import com.bramerel.edit.lthree.entity.ParamsModel
import kotlinx.android.synthetic.main.activity_space_ratio.*

class SpaceRatioActivity : PictureBaseActivity() {

    private lateinit var mModel: ParamsModel

    override fun getLayoutId(): Int {
        return R.layout.activity_space_ratio
    }

    override fun initViews() {
        if (loadPictureFromIntent()) return
        // Without a model the screen closes, and the return leaves initViews so nothing below
        // touches the uninitialized lateinit mModel.
        mModel = intent.getParcelableExtra<ParamsModel>("Model") ?: run {
            finish()
            return
        }
        topBar.setTitle("比例")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener { showAdThenContinue() }
        loadPictureBitmap({ img_picture.setImageBitmap(it) }, { showTip(topBar, "图片错误") })

        // For "1:1" the layout's own ratio is kept and no button is checked below.
        if (mModel.ratio != "1:1") {
            val layoutParams = fl_picture.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = mModel.ratio
            fl_picture.layoutParams = layoutParams
        }
        when (mModel.ratio) {
            "4:3" -> rb_ratio2.isChecked = true
            "4:5" -> rb_ratio3.isChecked = true
        }
        // The listener is registered after the saved button is checked, so restoring the choice
        // does not call applyRatio and overwrite the saved padding.
        rg_ratio.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.rb_ratio1 -> mModel.ratio = "1:1"
                R.id.rb_ratio2 -> mModel.ratio = "4:3"
                R.id.rb_ratio3 -> mModel.ratio = "4:5"
                else -> return@setOnCheckedChangeListener
            }
            applyRatio()
        }

        // Saved padding is applied only when one side is positive.
        if (mModel.paddingV > 0 || mModel.paddingH > 0) {
            img_picture.setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
        }
        if (!mModel.bg.isNullOrEmpty()) {
            // When the bitmap arrives, its blurred copy is shown and the mask becomes 30% opaque;
            // onLoadCleared does nothing, so the blurred image stays on the view.
            Glide.with(this).asBitmap().load(mModel.bg).into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    iv_bg.visibility = View.VISIBLE
                    iv_bg.setImageBitmap(ImageUtils.blur(mContext, resource))
                    v_mask.setAlpha(0.3f)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
        v_mask.setBackgroundColor(mModel.maskColor)
        loadBannerAds(bannerView, bannerView2)
    }

    override fun continueAfterAd() {
        super.continueAfterAd()
        // The result is set from a runnable posted to the view's queue, and the edited model is
        // returned under "Model" with RESULT_FIRST_USER.
        topBar.post {
            val data = Intent()
            data.putExtra("Model", mModel)
            setResult(RESULT_FIRST_USER, data)
            finish()
        }
    }

    private fun applyRatio() {
        val layoutParams = fl_picture.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = mModel.ratio
        fl_picture.layoutParams = layoutParams

        // Posting waits for the layout pass, so width and height reflect the new ratio. For a
        // 600x450 frame and paddingPercentage 20, the padding is 450 / 600 * 80 = 60 px on every
        // side, and at 100 it is 0.
        fl_picture.post {
            val width = fl_picture.width
            val height = fl_picture.height
            // Padding follows the frame's shorter side, shrinking as the padding percentage grows
            mModel.paddingV = ((Math.min(width, height)).toFloat() / 600 * (100 - mModel.paddingPercentage)).toInt()
            mModel.paddingH = mModel.paddingV
            img_picture.setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
        }
    }

    companion object Launcher {
        /**
         * The model is stored under "Model", the key initViews reads back.
         */
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val pictureIntent = Intent(context, SpaceRatioActivity::class.java)
            pictureIntent.putExtra("Picture", picture)
            pictureIntent.putExtra("Model", model)
            return pictureIntent
        }
    }
}
