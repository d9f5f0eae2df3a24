/*
 * A batch image conversion screen: the user picks images, chooses one of three modes (quality,
 * exact size or proportional scale) and an output format, then each image is written to the app's
 * save path on a worker thread. initViews calls initRecycler and then bindListeners. The selected
 * images live only in imageAdapter's list, which the picker result replaces and item clicks
 * shrink. The start button asks for storage permission, then runs startCompress, which reads the
 * current widget values and writes one file per image. When it finishes, startCompress closes the
 * screen.
 */
package com.bramerel.edit.lthree.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.media.scanner.file.utils.MediaScanUtils
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ViewIds
import com.bramerel.edit.lthree.ads.AdBaseActivity
import com.bramerel.edit.lthree.adapter.FormatAdapter
import com.bramerel.edit.lthree.adapter.ImageAdapter2
import com.bramerel.edit.lthree.blur.FileNameUtil
import com.bramerel.edit.lthree.blur.ImageUtils
import com.bramerel.edit.lthree.blur.PermissionHelper
import com.bramerel.edit.lthree.blur.PermissionHelper.PermissionCallback
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import java.util.Arrays
import kotlin.concurrent.thread

class CompressActivity : AdBaseActivity() {
    /**
     * Holds the selected images; startCompress and refreshPickerSize read its data directly.
     */
    private var imageAdapter: ImageAdapter2? = null
    /**
     * Created lazily on the first format click and reused after that, so the adapter and listener
     * inside it are built only once.
     */
    private var popupWindow: QMUIPopup? = null
    /**
     * Registered in initRecycler, which runs inside initViews; the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private var pickerLauncher: ActivityResultLauncher<MediaPickerParameter>? = null
    /**
     * Starts as JPEG to match the default format; changed only by the popup listener.
     */
    private var compressFormat = Bitmap.CompressFormat.JPEG
    override fun getLayoutId(): Int {
        return R.layout.activity_fun_compress
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("格式转换")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton()
            .setOnClickListener { v: View? -> finish() }
        loadBannerAds(
            findViewById(ViewIds.bannerView),
            findViewById(ViewIds.bannerView2)
        )
        // Must run before bindListeners, whose picker click needs pickerLauncher and imageAdapter
        // to exist.
        initRecycler()
        bindListeners()
    }

    private fun initRecycler() {
        pickerLauncher = registerForActivityResult(
            MediaPickerContract(),
            ActivityResultCallback { result: MediaPickerResult ->
                if (result.isPicker) {
                    // setList replaces the whole list rather than appending. The picker is given
                    // the current selection as pickerData, so items that are still chosen survive.
                    imageAdapter?.setList(result.data)
                    refreshPickerSize()
                }
            })

        imageAdapter = ImageAdapter2()
        // Only the iv_item2 child view triggers removal; a click elsewhere on an item does
        // nothing.
        imageAdapter!!.addChildClickViewIds(
            R.id.iv_item2
        )
        imageAdapter!!.setOnItemChildClickListener(
            OnItemChildClickListener { _, _, position ->
                imageAdapter?.removeAt(position)
                refreshPickerSize()
            }
        )
        findViewById<RecyclerView>(ViewIds.recycler_picture).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recycler_picture).adapter = imageAdapter
        (findViewById<RecyclerView>(ViewIds.recycler_picture).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
    }

    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        // Exactly one of the three option panels is visible at a time, matching the checked mode.
        findViewById<RadioGroup>(ViewIds.rg_type)
            .setOnCheckedChangeListener { radioGroup: RadioGroup?, id: Int ->
                when (id) {
                    R.id.rb_type1 -> {
                        findViewById<View>(ViewIds.cl_type1).setVisibility(View.VISIBLE)
                        findViewById<View>(ViewIds.cl_type2).setVisibility(View.GONE)
                        findViewById<View>(ViewIds.cl_type3).setVisibility(View.GONE)
                    }
                    R.id.rb_type2 -> {
                        findViewById<View>(ViewIds.cl_type1).setVisibility(View.GONE)
                        findViewById<View>(ViewIds.cl_type2).setVisibility(View.VISIBLE)
                        findViewById<View>(ViewIds.cl_type3).setVisibility(View.GONE)
                    }
                    R.id.rb_type3 -> {
                        findViewById<View>(ViewIds.cl_type1).setVisibility(View.GONE)
                        findViewById<View>(ViewIds.cl_type2).setVisibility(View.GONE)
                        findViewById<View>(ViewIds.cl_type3).setVisibility(View.VISIBLE)
                    }
                }
            }
        findViewById<SeekBar>(ViewIds.sb_quality).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label shows progress plus 10, so a bar at 0 reads 10 and can never show 0.
                // startCompress applies the same offset to the quality it passes on.
                findViewById<TextView>(ViewIds.tv_quality)
                    .setText((progress + 10).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBar>(ViewIds.sb_proportion).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // For example, progress 40 shows "50%", and startCompress turns that into a ratio
                // of 0.5.
                findViewById<TextView>(ViewIds.tv_proportion).text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<LinearLayout>(ViewIds.ll_picker).setOnClickListener { v: View? ->
            if (pickerLauncher != null) {
                // Allows up to 100 images. Passing the adapter's current data lets the picker open
                // with the existing selection already marked.
                pickerLauncher!!.launch(
                    MediaPickerParameter()
                        .image()
                        .max(100)
                        .pickerData(imageAdapter!!.data as ArrayList<MediaModel>)
                )
            }
        }
        findViewById<LinearLayout>(ViewIds.ll_format).setOnClickListener { v: View? ->
            if (popupWindow == null) initFormatPopup()
            if (popupWindow != null) {
                popupWindow!!.show(findViewById(ViewIds.tv_format))
            }
        }
        findViewById<TextView>(ViewIds.tv_start).setOnClickListener { v: View? ->
            if ((if (imageAdapter == null) 0 else imageAdapter!!.itemCount) > 0) {
                if (findViewById<RadioButton>(ViewIds.rb_type2).isChecked) {
                    // Only emptiness is checked here; startCompress later parses the text with
                    // toFloat.
                    if (findViewById<EditText>(ViewIds.et_width).text.toString().length == 0) {
                        showTip(findViewById(ViewIds.topBar), "请输入压缩宽")
                    } else if (findViewById<EditText>(ViewIds.et_height).text.toString().length == 0) {
                        showTip(findViewById(ViewIds.topBar), "请输入压缩高")
                    } else {
                        // Both branches request the same permission and call the same
                        // startCompress; only the size mode checks its inputs first.
                        PermissionHelper.requestPermission(
                            this,
                            object : PermissionCallback {
                                override fun onGranted() {
                                    startCompress()
                                }
                            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
                        )
                    }
                } else {
                    PermissionHelper.requestPermission(
                        this,
                        object : PermissionCallback {
                            override fun onGranted() {
                                startCompress()
                            }
                        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
                    )
                }
            } else {
                showTip(findViewById(ViewIds.topBar), "请选择图片")
            }
        }
    }

    /**
     * The loading indicator is shown on the UI thread before the work moves to a background
     * thread. Each image's output path is its save path plus a generated name plus the text of
     * tv_format, so the file extension comes from the label rather than from compressFormat.
     */
    private fun startCompress() {
        showLoading("正在转换...")
        thread {
            // Size mode uses the typed width and height. The other two modes share
            // compressWithQuality and differ only in ratio and quality.
            if (findViewById<RadioButton>(ViewIds.rb_type2).isChecked) {
                if (imageAdapter != null && imageAdapter!!.data != null) {
                    for (model in imageAdapter!!.data!!) {
                        val output = (App.getContext()
                                .getSavePath() + "/" + FileNameUtil.getFileName() + "."
                                + findViewById<TextView>(ViewIds.tv_format).text.toString())
                        // Width and height are parsed again for each image, so every image gets
                        // the same target size.
                        ImageUtils.compressWithSize(
                            model.path,
                            findViewById<EditText>(ViewIds.et_width).text.toString().toFloat(),
                            findViewById<EditText>(ViewIds.et_height).text.toString().toFloat(),
                            compressFormat,
                            output
                        )
                        // Each output path is passed to scanFileAsync right after it is written,
                        // one path per image.
                        MediaScanUtils.scanFileAsync(this, output)
                    }
                }
            } else {
                val ratio: Float
                val quality: Int
                // Both seek bars are offset by 10, matching their labels
                if (findViewById<RadioButton>(ViewIds.rb_type1).isChecked) {
                    // Quality mode keeps the original dimensions. For example, a bar at progress
                    // 70 gives quality 80.
                    ratio = 1f
                    quality = findViewById<SeekBar>(ViewIds.sb_quality).progress + 10
                } else {
                    // Scale mode divides by 100f so that integer division cannot truncate the
                    // ratio; progress 15 gives 0.25.
                    ratio = (findViewById<SeekBar>(ViewIds.sb_proportion).progress + 10) / 100f
                    // Scale mode fixes quality at 90 whatever the quality bar shows.
                    quality = 90
                }
                if (imageAdapter != null && imageAdapter!!.data != null) {
                    for (model in imageAdapter!!.data!!) {
                        val output = (App.getContext()
                                .getSavePath() + "/" + FileNameUtil.getFileName() + "."
                                + findViewById<TextView>(ViewIds.tv_format).text.toString())
                        ImageUtils.compressWithQuality(
                            model.path,
                            ratio,
                            compressFormat,
                            quality,
                            output
                        )
                        MediaScanUtils.scanFileAsync(this, output)
                    }
                }
            }
            // Switches back to the UI thread to dismiss loading and show a message. It then
            // finishes the activity, so the user leaves this screen after every run.
            runOnUiThread {
                hideLoading()
                Toast.makeText(mContext, "转换完成", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun initFormatPopup() {
        // The order of this list matters: the listener maps index 2, "webp", to WEBP.
        val formatAdapter = FormatAdapter(this, Arrays.asList("jpg", "jpeg", "webp"))
        val listener =
            OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                findViewById<TextView>(ViewIds.tv_format).text = formatAdapter.getItem(position)
                // Both "jpg" and "jpeg" give JPEG; only the third entry changes the encoder.
                compressFormat =
                    if (position == 2) Bitmap.CompressFormat.WEBP else Bitmap.CompressFormat.JPEG
                popupWindow?.dismiss()
            }
        // The popup is 97dp wide and 100dp tall, uses the format adapter and item listener built
        // above, and is anchored to tv_format when shown.
        popupWindow = QMUIPopups.listPopup(
            this,
            QMUIDisplayHelper.dpToPx(97),
            QMUIDisplayHelper.dpToPx(100),
            formatAdapter,
            listener
        )
            .bgColor(Color.WHITE)
            .radius(QMUIDisplayHelper.dpToPx(8))
            .arrow(true)
            .offsetX(QMUIDisplayHelper.dpToPx(15))
            .offsetYIfBottom(QMUIDisplayHelper.dpToPx(15))
            .edgeProtection(QMUIDisplayHelper.dpToPx(16))
    }

    /**
     * Called after every pick and every removal so the count label stays in step with the adapter.
     */
    private fun refreshPickerSize() {
        val size = if (imageAdapter == null) 0 else imageAdapter!!.itemCount
        // When nothing is selected the label is cleared to an empty string instead of showing a
        // count of zero.
        findViewById<TextView>(ViewIds.tv_picker_size).text =
            if (size > 0) "已选择" + size + "张图片" else ""
    }
}
