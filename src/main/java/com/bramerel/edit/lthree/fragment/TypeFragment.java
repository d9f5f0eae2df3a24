/*
 * Shows one page of videos in a two-column grid. The "type" argument picks which slice of
 * VideoModel.getVideos() to show. Tapping a tile stores that video and passes it to the
 * VideoSelectListener, which is the parent TabFrament when that fragment creates the page. This
 * page does not start any ad flow or playback on its own.
 */
package com.bramerel.edit.lthree.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseFragment;
import com.bramerel.edit.lthree.adapter.VideoThumbAdapter;
import com.bramerel.edit.lthree.blur.VideoSelectListener;
import com.bramerel.edit.lthree.decoration.GridSpacingDecoration;
import com.bramerel.edit.lthree.entity.VideoModel;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class TypeFragment extends AdBaseFragment {

    @BindView(R.id.list1)
    RecyclerView list1; // 视频列表

    private VideoThumbAdapter adapter; // 视频列表适配器
    private VideoModel selectedVideo; // 选中的视频
    private VideoSelectListener listener; // 视频选择监听器

    /**
     * The type goes into the arguments, but the listener is a plain field and is not kept in the
     * Bundle; a page restored from saved state takes its parent fragment as the listener.
     */
    public static TypeFragment newInstance(int type, VideoSelectListener listener) {
        // The type goes into the arguments, so it is still there when the page is restored. The
        // listener only sits in a field.
        TypeFragment fragment = new TypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type;
    }

    @Override
    protected void initData() {
        // 从arguments获取type参数
        int mode = getArguments().getInt("type");
        // The parent is used only when no listener was set and the parent implements the
        // interface. Otherwise taps are recorded but go nowhere.
        if (listener == null && getParentFragment() instanceof VideoSelectListener) {
            listener = (VideoSelectListener) getParentFragment();
        }

        // 使用GridLayoutManager，2列
        list1.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // 添加网格间距装饰器
        list1.addItemDecoration(new GridSpacingDecoration(2, QMUIDisplayHelper.dp2px(getContext(), 13), QMUIDisplayHelper.dp2px(getContext(), 16)));

        // 初始化适配器
        adapter = new VideoThumbAdapter(null);

        // 根据mode加载不同的视频列表
        List<VideoModel> videoList = getVideosForType(mode);
        // The adapter is created empty, and the chosen slice is added afterwards.
        adapter.addData(videoList);

        list1.setAdapter(adapter);

        // 设置点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The callback's own adapter parameter hides the field, so the field is reached
                // through TypeFragment.this.
                selectedVideo = TypeFragment.this.adapter.getItem(position);
                // With no listener, the tap only updates selectedVideo.
                if (listener != null) {
                    listener.onVideoSelected(selectedVideo);
                }
            }
        });
    }

    public List<VideoModel> getVideosForType(int type) {
        // subList returns a view over the list from getVideos. subList(0, 20) needs at least 20
        // videos, or it throws IndexOutOfBoundsException.
        switch (type) {
            // Each type shows a fixed slice of the 20 videos: 1 gives all of them, 2 gives 0-9,
            // 3 gives 10-14, anything else 15-19.
            case 1: return VideoModel.getVideos().subList(0, 20);
            case 2: return VideoModel.getVideos().subList(0, 10);
            case 3: return VideoModel.getVideos().subList(10, 15);
            default: return VideoModel.getVideos().subList(15, 20);
        }
    }

    /**
     * Used by newInstance. Calling it again replaces the earlier listener.
     */
    public void setListener(VideoSelectListener listener) {
        this.listener = listener;
    }
}
