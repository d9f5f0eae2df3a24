/*
 * Shows the images stored in one folder's directory as a three-column grid, and lets the user add
 * images with a media picker and delete them with a long press. The folder model comes from the
 * launching intent and names a subdirectory under the app's folder path. Only files ending in ".m"
 * are listed, and they are handed to the adapter as full paths. Adding copies the picked files
 * into that directory and then lists it again. Listing waits for the all-files storage permission,
 * and onPermissionResult retries once it is granted.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.widget.LoadingView
import com.hjq.permissions.XXPermissions
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ViewIds
import com.bramerel.edit.lthree.ads.AdBaseActivity
import com.bramerel.edit.lthree.adapter.ImageAdapter
import com.bramerel.edit.lthree.blur.FileNameUtil
import com.bramerel.edit.lthree.entity.FolderModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

class AlbumMyActivity : AdBaseActivity() {

    /**
     * Puts the model under the "Model" extra, which initViews reads back; a null context does
     * nothing.
     */
    companion object starter {
        fun start(ctx: Context?, model: FolderModel) {
            ctx?.startActivity<AlbumMyActivity>("Model" to model)
        }
    }

    /**
     * Set once in initViews; its name picks the subdirectory that is read, written and deleted
     * from.
     */
    private lateinit var mFolderModel: FolderModel
    private lateinit var mAdapter: ImageAdapter
    /**
     * Registered in initViews and launched by the right top bar button.
     */
    private lateinit var mPickerImg: ActivityResultLauncher<MediaPickerParameter>

    override fun isSwipeEnabled(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_album

    override fun initViews() {
        // Without the extra the activity finishes and returns early, so no later step touches the
        // uninitialized model.
        mFolderModel = intent.getParcelableExtra("Model") ?: run { finish(); return }

        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle(mFolderModel.name).setTextColor(Color.BLACK)
        val backButton = topBar.addLeftBackImageButton()
        backButton.setColorFilter(Color.BLACK)
        backButton.setOnClickListener { finish() }

        // Initialize the picker launcher
        mPickerImg = registerForActivityResult(MediaPickerContract()) { result ->
            if (!result.isPicker) return@registerForActivityResult

            // lifecycleScope cancels this work when the activity is destroyed.
            lifecycleScope.launch {
                showLoading("正在添加")
                val outputDir = App.getContext().getFolderPath() + "/${mFolderModel.name}"
                // The copies and the listing run off the main thread.
                val imagePaths = withContext(Dispatchers.IO) {
                    FileNameUtil.makeDirs(outputDir)

                    for (item in result.data) {
                        // Each pick is stored under its name plus ".m", e.g. an item named "cat"
                        // becomes "<dir>/cat.m".
                        FileNameUtil.copyFile(item.path, "$outputDir/${item.name}.m")
                    }

                    // The whole directory is listed again, so earlier images stay in the grid
                    // alongside the new ones.
                    val imagePaths = mutableListOf<String>()
                    // Stored images carry a ".m" suffix
                    File(outputDir).list()?.forEach { path ->
                        if (path.endsWith(".m")) {
                            imagePaths.add("$outputDir/$path")
                        }
                    }
                    imagePaths
                }

                // Back on the main thread: both the dialog and the in-layout loading view are
                // hidden before the list is replaced.
                hideLoading()
                findViewById<LoadingView>(ViewIds.loadingView).hide()
                mAdapter.setEmptyView(createEmptyView())
                mAdapter.setList(imagePaths)
            }
        }

        // Right button: add images
        topBar.addRightImageButton(R.mipmap.ic_home_add, R.id.top_bar_right_image).setOnClickListener {
            mPickerImg.launch(
                MediaPickerParameter()
                    .statusThemeDark()
                    .max(50)
            )
        }

        loadBannerAds(findViewById<FrameLayout>(ViewIds.bannerView), findViewById<FrameLayout>(ViewIds.bannerView2))

        // The picker callback reads mAdapter only after a pick completes, so this assignment is
        // already done by then.
        mAdapter = ImageAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Passes a copy of the current paths, so later adds or deletes don't change
                    // the list the preview received.
                    ImgPreviewActivity.companion.start(this@AlbumMyActivity, ArrayList(mAdapter.data), position)
                }
            })

            setOnItemLongClickListener(object : OnItemLongClickListener {
                override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                    showDeleteDialog(mAdapter.getItem(position))
                    // Reports the long press as handled.
                    return true
                }
            })
        }

        findViewById<RecyclerView>(ViewIds.recycler_album).apply {
            layoutManager = GridLayoutManager(mContext, 3)
            adapter = mAdapter
        }

        // Without the permission the loading view shows a prompt, and its button opens the system
        // permission screen.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            loadImagesFromFolder()
        } else {
            findViewById<LoadingView>(ViewIds.loadingView).showPermission()
        }

        findViewById<LoadingView>(ViewIds.loadingView).setPermissionBtnClickListener {
            XXPermissions.startPermissionActivity(this)
        }
    }

    /**
     * Runs on return from the permission screen; if access is still denied, the prompt simply
     * stays visible.
     */
    override fun onPermissionResult() {
        super.onPermissionResult()
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            findViewById<LoadingView>(ViewIds.loadingView).showLoading()
            loadImagesFromFolder()
        }
    }

    private fun showDeleteDialog(path: String) {
        QMUIDialog.MessageDialogBuilder(mContext)
            .setMessage("是否要删除此图片？")
            .addAction("取消", DismissListener.instance)
            .addAction("确定", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    // The file is deleted first, then the same path string is removed from the
                    // adapter, so the grid stays in step with the disk.
                    FileNameUtil.deleteFile(path)
                    mAdapter.remove(path)
                    showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "删除成功")
                }
            })
            .show()
    }

    /**
     * The adapter shows this in place of the grid whenever the list is empty.
     */
    private fun createEmptyView(): View {
        return TextView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            text = "暂无图片"
            setTextSize(28f)
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
        }
    }

    /**
     * Lists the directory on a plain background thread and posts the result to the UI thread. The
     * list is only filled on the worker and is read after the handoff.
     */
    private fun loadImagesFromFolder() {
        val imagePaths = mutableListOf<String>()
        thread {
            val outputDir = App.getContext().getFolderPath() + "/${mFolderModel.name}"
            // Creating the directory first covers a folder with no files yet. If list() still
            // returns null, the grid shows an empty list.
            FileNameUtil.makeDirs(outputDir)
            File(outputDir).list()?.forEach {
                if (it.endsWith(".m")) {
                    imagePaths.add("$outputDir/$it")
                }
            }
            runOnUiThread {
                findViewById<LoadingView>(ViewIds.loadingView).hide()
                mAdapter.setEmptyView(createEmptyView())
                mAdapter.setList(imagePaths)
            }
        }
    }
}
