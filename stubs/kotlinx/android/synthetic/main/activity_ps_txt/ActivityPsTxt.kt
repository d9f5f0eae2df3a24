// Replacement for the Kotlin synthetic views of layout activity_ps_txt: each id found in the Activity.
package kotlinx.android.synthetic.main.activity_ps_txt

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.view.ColorPickerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView

/**
 * Each getter runs findViewById on every read, while Kotlin Android Extensions caches the found
 * views per Activity, so repeated reads cost a lookup here.
 */
val Activity.top_bar_layout: QMUITopBarLayout get() = findViewById(R.id.top_bar_layout)
val Activity.fl_picture: FrameLayout get() = findViewById(R.id.fl_picture)
val Activity.image: ImageView get() = findViewById(R.id.image)
val Activity.sticker: StickerView get() = findViewById(R.id.sticker)
val Activity.ad_container: FrameLayout get() = findViewById(R.id.ad_container)
val Activity.ad_container2: FrameLayout get() = findViewById(R.id.ad_container2)
val Activity.recycler_typeface: RecyclerView get() = findViewById(R.id.recycler_typeface)
val Activity.hsv_text_warm: ColorPickerView get() = findViewById(R.id.hsv_text_warm)
val Activity.color_list: ColorPickerView get() = findViewById(R.id.color_list)
val Activity.sb_alpha: SeekBar get() = findViewById(R.id.sb_alpha)
val Activity.tv_alpha: TextView get() = findViewById(R.id.tv_alpha)
val Activity.iv_ps_txt_edit: ImageView get() = findViewById(R.id.iv_ps_txt_edit)
val Activity.rg_text_tab: RadioGroup get() = findViewById(R.id.rg_text_tab)
val Activity.ll_txt: LinearLayout get() = findViewById(R.id.ll_txt)
