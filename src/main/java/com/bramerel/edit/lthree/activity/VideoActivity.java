package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.a.a.c.d_2;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.bramerel.edit.lthree.adapter.VideoListAdapter;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Lists tutorial videos for one topic, chosen by the "type" extra, and opens a tapped video in the
 * player.
 */
public class VideoActivity extends AdBaseActivity {

  @BindView
  FrameLayout bannerView;
  @BindView
  RecyclerView list1;
  @BindView
  QMUITopBarLayout topBar;
  private VideoListAdapter adapter;
  private VideoModel selectedVideo;

  private void onBackClicked(View view) {
    finish();
  }

  /**
   * The type should be 0 to 4; any other value leaves the title unset and the list empty.
   */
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
    topBar.l().setOnClickListener((view1) -> {
      onBackClicked(view1);
    });

    list1.setLayoutManager(new LinearLayoutManager(context));

    // Starts empty and is filled by the switch below, before it is attached to the list.
    adapter = new VideoListAdapter(null);

    // A missing extra falls back to 0, the first topic.
    int type = getIntent().getIntExtra("type", 0);
    switch (type) {
      case 0: {
        topBar.v("滤镜教学");
        adapter.e(VideoModel.getVideos1());
        break;
      }
      case 1: {
        topBar.v("拼图教学");
        adapter.e(VideoModel.getVideos2());
        break;
      }
      case 2: {
        topBar.v("裁剪教学");
        adapter.e(VideoModel.getVideos3());
        break;
      }
      case 3: {
        topBar.v("抠图教学");
        adapter.e(VideoModel.getVideos4());
        break;
      }
      case 4: {
        topBar.v("涂鸦教学");
        adapter.e(VideoModel.getVideos5());
        break;
      }
    }

    list1.setAdapter(adapter);

    adapter.U(new d_2() {
      @Override
      public void a(com.chad.library.a.a.a<?, ?> baseQuickAdapter, View view,
                    int i) {
        // The tapped item is looked up by its position in the adapter's current data.
        selectedVideo = (VideoModel) adapter.y(i);

        SimplePlayer.start(context, selectedVideo.title, selectedVideo.url);
      }
    });

    // Passes the layout's bottom and top banner containers; whether either is filled depends on
    // the ad mode and the shared interval.
    loadBannerAds(bannerView, findViewById(R.id.bannerView2));
  }
}
