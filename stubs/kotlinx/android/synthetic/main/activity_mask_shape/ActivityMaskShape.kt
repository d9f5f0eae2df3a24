// Replacement for the Kotlin synthetic views of layout activity_mask_shape: each id found in the Activity.
package kotlinx.android.synthetic.main.activity_mask_shape

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.edit.lthree.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.widget.MaskShapeView

/**
 * Every access looks the view up again, while Kotlin Android Extensions keeps a per-Activity cache
 * instead.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.fl_picture: FrameLayout get() = findViewById(R.id.fl_picture)
val Activity.mask_shape: MaskShapeView get() = findViewById(R.id.mask_shape)
val Activity.recycler_mask_shape: RecyclerView get() = findViewById(R.id.recycler_mask_shape)
val Activity.adContainer: FrameLayout get() = findViewById(R.id.adContainer)
val Activity.adLoadingTv: FrameLayout get() = findViewById(R.id.adLoadingTv)
