/*
 * Builds the video teaching screen: a titled top bar, a five-column row of cover images, and a
 * vertical list of every video. Tapping a cover stores its index, and tapping a video stores the
 * video. Either tap then calls showAdThenContinue. continueAfterAd plays the stored video in
 * SimplePlayer, or, if there is none, opens VideoActivity for the stored cover, and then clears
 * both.
 */
package com.bramerel.edit.lthree.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.activity.SimplePlayer;
import com.bramerel.edit.lthree.activity.VideoActivity;
import com.bramerel.edit.lthree.ads.AdBaseFragment;
import com.bramerel.edit.lthree.adapter.CoverAdapter;
import com.bramerel.edit.lthree.adapter.VideoListAdapter;
import com.bramerel.edit.lthree.decoration.GridSpacingDecoration;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.Arrays;

public class VideoFrament extends AdBaseFragment {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tabList)
    RecyclerView tabList;
    @BindView(R.id.list1)
    RecyclerView list1;

    /**
     * Five cover drawables. A tapped cover's position, 0 to 4, is the index passed to
     * VideoActivity.
     */
    private Integer[] imgs = {R.mipmap.img01, R.mipmap.img02, R.mipmap.img03, R.mipmap.img04, R.mipmap.img05};
    private CoverAdapter coverAdapter;
    private VideoListAdapter videoAdapter;
    private VideoModel selectedVideo;
    /**
     * -1 means no cover is waiting.
     */
    private int selectedCover = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initData() {
        topBar.setTitle("视频教学");
        // Five columns, so all five covers fit on one row.
        tabList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // The two spacing values are given in dp and converted to pixels for the screen's density.
        tabList.addItemDecoration(new GridSpacingDecoration(5, QMUIDisplayHelper.dp2px(getContext(), 0), QMUIDisplayHelper.dp2px(getContext(), 9)));
        coverAdapter = new CoverAdapter(Arrays.asList(imgs));
        tabList.setAdapter(coverAdapter);
        coverAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectedCover = position; // 记录点击的封面索引
                showAdThenContinue(); // 执行广告检查
            }
        });

        // 视频列表
        list1.setLayoutManager(new LinearLayoutManager(getContext()));
        videoAdapter = new VideoListAdapter(VideoModel.getVideos());
        list1.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectedVideo = videoAdapter.getItem(position);
                showAdThenContinue(); // 执行广告检查
            }
        });
    }

    @Override
    protected void continueAfterAd() {
        list1.post(new Runnable() {
            @Override
            public void run() {
                // A stored video takes priority. For example, if a cover and then a video are
                // tapped before this runs, only the video plays.
                if (selectedVideo != null) {
                    SimplePlayer.start(getContext(), selectedVideo.title, selectedVideo.url);
                } else if (selectedCover != -1) {
                    VideoActivity.launch(mContext, selectedCover);
                }
                // Both are cleared in either case, so a skipped cover does not open on a later
                // run.
                selectedCover = -1;
                selectedVideo = null;
            }
        });
    }
}
