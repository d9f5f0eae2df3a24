// Replacement for the Kotlin synthetic views of layout activity_space_ratio: each id found in the Activity.
package kotlinx.android.synthetic.main.activity_space_ratio

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bramerel.edit.lthree.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Unlike Kotlin Android Extensions, which caches found views per Activity, each read here calls
 * findViewById again.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.fl_picture: FrameLayout get() = findViewById(R.id.fl_picture)
val Activity.img_picture: ImageView get() = findViewById(R.id.img_picture)
val Activity.rg_ratio: RadioGroup get() = findViewById(R.id.rg_ratio)
val Activity.rb_ratio2: RadioButton get() = findViewById(R.id.rb_ratio2)
val Activity.rb_ratio3: RadioButton get() = findViewById(R.id.rb_ratio3)
val Activity.iv_bg: ImageView get() = findViewById(R.id.iv_bg)
val Activity.v_mask: View get() = findViewById(R.id.v_mask)
val Activity.bannerView: FrameLayout get() = findViewById(R.id.bannerView)
val Activity.bannerView2: FrameLayout get() = findViewById(R.id.bannerView2)
