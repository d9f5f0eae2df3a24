// Replacement for the Kotlin synthetic views of layout activity_fun_matting: each id found in the Activity.
package kotlinx.android.synthetic.main.activity_fun_matting

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.edit.lthree.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import lib.photo.matting.view.MattingView

/**
 * Each read calls findViewById anew, unlike Kotlin Android Extensions, which caches views found in
 * an Activity.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.qib_undo: QMUIAlphaImageButton get() = findViewById(R.id.qib_undo)
val Activity.qib_redo: QMUIAlphaImageButton get() = findViewById(R.id.qib_redo)
val Activity.matting_view: MattingView get() = findViewById(R.id.matting_view)
val Activity.recycler_picture_matting: RecyclerView get() = findViewById(R.id.recycler_picture_matting)
val Activity.adContainer: FrameLayout get() = findViewById(R.id.adContainer)
val Activity.adLoadingTv: FrameLayout get() = findViewById(R.id.adLoadingTv)
