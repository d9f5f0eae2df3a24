/*
 * Lists private albums and lets the user create one; each album is a folder under App's album
 * root. loadFolders rescans that root and replaces the adapter's list, so it runs at startup and
 * after each new folder. Tapping a row opens AlbumMyActivity with that row's FolderModel, and an
 * empty root shows the gray placeholder instead of rows.
 */
package com.bramerel.edit.lthree.activity

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ads.AdBaseActivity
import com.bramerel.edit.lthree.entity.FolderModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File

/**
 * 私密相册：私密目录下的每个文件夹是一个相册，可新建，点开进入相册
 */
class AlbumPrivateActivity : AdBaseActivity() {

    private lateinit var mAdapter: FolderAdapter

    override fun getLayoutId(): Int = R.layout.activity_album_private

    override fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("私密相册")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_home_add, R.id.top_bar_right_image).setOnClickListener { showAddDialog() }

        mAdapter = FolderAdapter()
        mAdapter.setEmptyView(TextView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            text = "暂无相册"
            textSize = 28f
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
        })
        // getItem reads the adapter's current list, which loadFolders replaces after each new
        // album.
        mAdapter.setOnItemClickListener { _, _, position -> AlbumMyActivity.start(this, mAdapter.getItem(position)) }
        val recycler = findViewById<RecyclerView>(R.id.recycler_album_private)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter
        loadFolders()

        loadBannerAds(findViewById<FrameLayout>(R.id.bannerView), findViewById<FrameLayout>(R.id.bannerView2))
    }

    /**
     * Every folder under the private root is one album, sorted by name.
     */
    private fun loadFolders() {
        // listFiles returns null when the root cannot be read, and the Elvis fallback turns that
        // into an empty list. Plain files are ignored, and names sort in case-sensitive string
        // order.
        val folders = File(App.getContext().getFolderPath()).listFiles()
            ?.filter { it.isDirectory }
            ?.sortedBy { it.name }
            ?.map { FolderModel(it.name) }
            ?: emptyList()
        mAdapter.setList(folders)
    }

    private fun showAddDialog() {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle("新建相册")
            .setPlaceholder("请输入相册名称")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                val name = builder.editText.text.toString().trim()
                // A blank or whitespace-only name shows a tip and leaves the dialog open.
                if (name.isEmpty()) {
                    showTip(topBar(), "请输入相册名称")
                    return@addAction
                }
                // The trimmed name is used directly as a child path of the album root.
                val folder = File(App.getContext().getFolderPath(), name)
                // An existing file or folder of that name is refused the same way, so two albums
                // never share a name.
                if (folder.exists()) {
                    showTip(topBar(), "相册已存在")
                    return@addAction
                }
                // The dialog closes and the list reloads only after the folder is made.
                folder.mkdirs()
                dialog.dismiss()
                loadFolders()
            }
            .show()
    }

    /**
     * Looks the bar up again because the val in initViews is out of scope here.
     */
    private fun topBar(): QMUITopBarLayout = findViewById(R.id.topBar)

    private class FolderAdapter : BaseQuickAdapter<FolderModel, BaseViewHolder>(R.layout.list_folder) {
        override fun convert(holder: BaseViewHolder, item: FolderModel) {
            holder.setText(R.id.tv_folder_name, item.name)
        }
    }
}
