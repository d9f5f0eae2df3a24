/*
 * Lists tutorial videos for the category chosen by the "type" extra, setting the matching title
 * and VideoModel list. Tapping an item opens SimplePlayer with that item's title and url. Banner
 * ads load last through AdBaseActivity, with R.id.bannerView2 as the top container.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.adapter.VideoListAdapter;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class VideoActivity extends AdBaseActivity {

  /**
   * Set by VideoActivity_ViewBinding, which writes these fields directly, so they cannot be
   * private.
   */
  @BindView(R.id.bannerView)
  FrameLayout bannerView;
  @BindView(R.id.list1)
  RecyclerView list1;
  @BindView(R.id.topbar)
  QMUITopBarLayout topBar;
  private VideoListAdapter adapter;
  private VideoModel selectedVideo;

  private void onBackClicked(View view) {
    finish();
  }

  public static void launch(Context context, int type) {
    Intent intent = new Intent(context, VideoActivity.class);
    intent.putExtra("type", type);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_video;
  }

  @Override
  protected void initData() {
    topBar.addLeftBackImageButton().setOnClickListener((view1) -> {
      onBackClicked(view1);
    });

    list1.setLayoutManager(new LinearLayoutManager(mContext));

    adapter = new VideoListAdapter(null);

    // A missing extra falls back to 0. A value outside 0 to 4 matches no case, which leaves the
    // title unset and the list empty.
    int type = getIntent().getIntExtra("type", 0);
    switch (type) {
      case 0: {
        topBar.setTitle("滤镜教学");
        adapter.addData(VideoModel.getVideos1());
        break;
      }
      case 1: {
        topBar.setTitle("拼图教学");
        adapter.addData(VideoModel.getVideos2());
        break;
      }
      case 2: {
        topBar.setTitle("裁剪教学");
        adapter.addData(VideoModel.getVideos3());
        break;
      }
      case 3: {
        topBar.setTitle("抠图教学");
        adapter.addData(VideoModel.getVideos4());
        break;
      }
      case 4: {
        topBar.setTitle("涂鸦教学");
        adapter.addData(VideoModel.getVideos5());
        break;
      }
    }

    list1.setAdapter(adapter);

    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> baseQuickAdapter, View view,
                    int position) {
        // The position indexes the data added above, so it maps to the tapped VideoModel.
        selectedVideo = adapter.getItem(position);

        SimplePlayer.start(mContext, selectedVideo.title, selectedVideo.url);
      }
    });

    // May load nothing when ads are removed, or when less than adInterval has passed since any
    // screen last loaded ads.
    loadBannerAds(bannerView, findViewById(R.id.bannerView2));
  }
}
