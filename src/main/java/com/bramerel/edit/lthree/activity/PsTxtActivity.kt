/*
 * Lets the user place text stickers over a picture and save the result. After the picture loads,
 * the image view and the StickerView overlay are sized to the same box, so sticker positions line
 * up with the shown image. The typeface list, the two color pickers and the alpha slider all
 * change the currently selected TextSticker. They also set textColor, the checked typeface and
 * sb_alpha.progress, which are read again whenever a new sticker is created. On confirm, an ad is
 * shown first. The image and the sticker layer are then merged and saved on a worker thread, and
 * the save screen opens with the saved path.
 */
package com.bramerel.edit.lthree.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.adapter.TypefaceAdapter
import com.bramerel.edit.lthree.blur.ImageUtils
import com.bramerel.edit.lthree.view.ColorPickerView
import com.zero.magicshow.stickers.Sticker
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.TextInputDialog
import com.zero.magicshow.stickers.TextSticker

import kotlinx.android.synthetic.main.activity_ps_txt.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

/**
 * 添加文字界面
 */
class PsTxtActivity : PictureBaseActivity() {
    /**
     * Defaults to cyan. Either color picker updates it, and every sticker added afterwards starts
     * with it.
     */
    private var textColor = Color.rgb(0, 255, 255)
    /**
     * Assigned in setupControls, which runs before any listener or the typeface loader can reach
     * it.
     */
    private lateinit var mTypefaceAdapter: TypefaceAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_txt
    }

    override fun initViews() {
        // When loadPictureFromIntent returns true, initViews stops here and none of the controls
        // below are wired.
        if (loadPictureFromIntent()) {
            return
        }

        //显示标题并点击触发"返回"
        top_bar_layout.setTitle("文字")
        top_bar_layout.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(View.OnClickListener { finish() })
        top_bar_layout.addRightImageButton(
            R.mipmap.ic_ps_sure,
            R.id.top_bar_right_image
        ).setOnClickListener(View.OnClickListener {
            //没有贴纸时直接关闭
            if (sticker.isStickersEmpty()) {
                // With no stickers there is nothing to merge, so the screen closes without the ad
                // or a save.
                finish()
            } else {
                showAdThenContinue()
            }
        })

        //加载图片至屏幕
        loadPictureBitmap({ fitStickerToImage(it) }, {
            showTip(top_bar_layout, "图片错误")
        })

        //设置控件监听
        setupControls()
        //加载Banner广告
        loadBannerAds(ad_container, ad_container2)
    }

    /**
     * 继续后保存图片
     */
    override fun continueAfterAd() {
        super.continueAfterAd()
        // Posting queues the save on the UI thread after the work that is running now.
        top_bar_layout.post(object : Runnable {
            override fun run() {
                //保存贴图至图片
                saveStickerImage()
            }
        })
    }

    /**
     * 设置控件监听
     */
    private fun setupControls() {
        //字体列表
        mTypefaceAdapter = TypefaceAdapter()
        mTypefaceAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The typeface is applied only when checkItem returns true. resizeText runs
                // because a new typeface changes the text's measured size.
                if (mTypefaceAdapter.checkItem(position)) {
                    val currentSticker = sticker.currentSticker
                    if (currentSticker is TextSticker) {
                        currentSticker.setTypeface(mTypefaceAdapter.getItem(position))
                        currentSticker.resizeText()
                        sticker.invalidate()
                    }
                }
            }
        })
        recycler_typeface.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        (recycler_typeface.getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_typeface.setAdapter(mTypefaceAdapter)

        //颜色
        hsv_text_warm.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onStartTrackingTouch(picker: ColorPickerView?) {}
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                // The hue picker rebuilds the shade strip as black, then the picked hue, then
                // white. textColor is then read back from the strip, so the chosen shade is kept
                // rather than the raw hue.
                color_list.setColors(
                    Color.BLACK,
                    color,
                    Color.WHITE
                )
                textColor = color_list.getColor()
                val currentSticker = sticker.currentSticker
                if (currentSticker is TextSticker) {
                    currentSticker.setTextColor(textColor)
                    sticker.invalidate()
                }
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {}
        })

        // The strip starts centered on the default cyan, to match textColor.
        color_list.setColors(
            Color.BLACK,
            textColor,
            Color.WHITE
        )
        color_list.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onStartTrackingTouch(picker: ColorPickerView?) {}
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                // The shade strip reports a final color, so it is used directly.
                textColor = color
                val currentSticker = sticker.currentSticker
                if (currentSticker is TextSticker) {
                    currentSticker.setTextColor(textColor)
                    sticker.invalidate()
                }
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {}
        })

        //透明度
        sb_alpha.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows the raw slider position, not the alpha value that results from
                // it.
                tv_alpha.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Alpha is applied only when the drag ends, not on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val currentSticker = sticker.currentSticker
                if (currentSticker is TextSticker) {
                    val textAlpha =
                        sb_alpha.progress * 2 + 55
                    currentSticker.setTextAlpha(textAlpha)
                    sticker.invalidate()
                }
            }
        })

        //选择文字，准备编辑
        sticker.setOnCheckStickerListener(object : StickerView.OnCheckStickerListener {
            // Selecting a text sticker syncs the typeface list and the slider to it. The color
            // pickers are left as they are.
            override fun onCheckSticker(checkedSticker: Sticker?) {
                if (checkedSticker is TextSticker) {
                    mTypefaceAdapter.checkTypeface(checkedSticker.getTypeface())
                    // This inverts the alpha mapping. 255 gives 100, and integer division floors
                    // odd gaps, so 56 gives 0.
                    sb_alpha.progress = (checkedSticker.getTextAlpha() - 55) / 2
                }
            }
        })

        //添加文字
        iv_ps_txt_edit.setOnClickListener(View.OnClickListener {
            showTextInputDialog()
        })

        //Tab切换
        rg_text_tab.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(
                group: RadioGroup?,
                checkedId: Int
            ) {
                // Each tab shows one control group and hides the others. Any other id changes
                // nothing.
                when (checkedId) {
                    R.id.rb_txt1 -> {
                        recycler_typeface.visibility = View.VISIBLE
                        ll_txt.visibility = View.GONE
                        sb_alpha.visibility = View.GONE
                        tv_alpha.visibility = View.GONE
                    }
                    R.id.rb_txt2 -> {
                        recycler_typeface.visibility = View.GONE
                        ll_txt.visibility = View.VISIBLE
                        sb_alpha.visibility = View.GONE
                        tv_alpha.visibility = View.GONE
                    }
                    R.id.rb_txt3 -> {
                        recycler_typeface.visibility = View.GONE
                        ll_txt.visibility = View.GONE
                        tv_alpha.visibility = View.VISIBLE
                        sb_alpha.visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
            }
        })

        //加载字体列表
        loadTypefaces()
    }

    /**
     * 加载字体列表
     */
    private fun loadTypefaces() {
        // The typefaces are created from asset files on a worker thread. Typeface.DEFAULT is added
        // first, so the first row is always the system font, even when the typeface folder is
        // empty.
        thread {
            val list = mutableListOf<Typeface>()
            list.add(Typeface.DEFAULT)
            val names = assets.list("typeface")
            if (names != null) {
                for (name in names) {
                    val typeface = Typeface.createFromAsset(assets, "typeface/$name")
                    list.add(typeface)
                }
            }

            // The adapter is only touched on the UI thread.
            runOnUiThread(object : Runnable {
                override fun run() {
                    mTypefaceAdapter.setList(list)
                }
            })
        }
    }

    /**
     * 显示输入文字
     */
    private fun showTextInputDialog() {
        val mInputDialog = TextInputDialog(this)
        mInputDialog.setOnConfirmListener(object :
            TextInputDialog.OnConfirmListener {
            override fun onConfirm(dialog: TextInputDialog) {
                val text = dialog.getText()
                // Empty input shows a toast and leaves the dialog open so the user can retry.
                if (text == null || text.isEmpty()) {
                    Toast.makeText(this@PsTxtActivity, "请输入文字！", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    // The new sticker takes the current textColor, the checked typeface, and an
                    // alpha from the same progress*2+55 mapping as the slider.
                    StickerUtils.addTextSticker(
                        sticker,
                        text,
                        textColor,
                        mTypefaceAdapter.getCheckedTypeface(),
                        sb_alpha.progress * 2 + 55
                    )
                }
            }
        })

        mInputDialog.show()
    }

    /**
     * 页面完全显示之后,适配StickerView与ImageView
     */
    private fun fitStickerToImage(bitmap: Bitmap) {
        // This is posted so fl_picture has been laid out and its width and height are real.
        // Example: a 2000x1000 bitmap (ratio 2) in a 1080x1500 frame (ratio 0.72) is wider than
        // the frame. So it gets width 1080 and height 540. A narrower bitmap fills the height
        // instead.
        fl_picture.post(object : Runnable {
            override fun run() {
                val layoutParams = image.layoutParams
                val aspectRatio: Float = bitmap.width / bitmap.height.toFloat()
                if (aspectRatio > fl_picture.width / fl_picture.height.toFloat()) {
                    layoutParams.width = fl_picture.width
                    layoutParams.height =
                        (fl_picture.width / aspectRatio).toInt()
                } else {
                    layoutParams.width = (fl_picture.height * aspectRatio).toInt()
                    layoutParams.height = fl_picture.height
                }

                image.layoutParams = layoutParams
                image.setImageBitmap(bitmap)
                // The sticker overlay copies the image's exact size, so sticker coordinates map
                // onto the displayed picture.
                val stickerParams = sticker.layoutParams
                stickerParams.width = layoutParams.width
                stickerParams.height = layoutParams.height
                sticker.layoutParams = stickerParams
            }
        })
    }

    /**
     * 保存添加好文字的图片
     */
    private fun saveStickerImage() {
        // The sticker view is locked and a loading indicator is shown before the layer is captured
        // on the worker thread.
        sticker.setLocked(true)
        showLoading()
        thread {
            // This merges the displayed bitmap with the sticker layer rendered by createBitmap. It
            // relies on image holding a BitmapDrawable, which fitStickerToImage sets.
            val resultBitmap = ImageUtils.mergeBitmap(
                (image.drawable as BitmapDrawable).bitmap, sticker.createBitmap()
            )
            val resultImagePath = ImageUtils.saveBitmap(
                mContext, resultBitmap, App.getContext().savePath
            )

            // Back on the UI thread, this hides the loading indicator, opens the save screen with
            // the file path, and closes this screen.
            runOnUiThread(object : Runnable {
                override fun run() {
                    hideLoading()
                    PsSaveActivity.start(mActivity, resultImagePath)
                    finish()
                }
            })
        }
    }

    companion object {
        fun start(context: Context?, picture: String) {
            // Uses the same "Picture" extra key as createIntent.
            context?.startActivity<PsTxtActivity>("Picture" to picture)
        }

        /**
         * Builds the same launch as start, but returns the Intent so the caller decides how to
         * launch it.
         */
        fun createIntent(context: Context?, picture: String): Intent {
            val intent =
                Intent(context, PsTxtActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }
    }
}
