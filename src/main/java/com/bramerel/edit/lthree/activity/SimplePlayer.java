/*
 * Plays one video from the address passed in the starting Intent and shows the given title in the
 * top bar. start sets both extras. Playback begins as soon as initData runs, and the player is
 * released in onDestroy.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import butterknife.BindView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

/**
 * 视频播放页面：标题显示在顶栏，打开即播放
 */
public class SimplePlayer extends AdBaseActivity {

  @BindView(R.id.topbar)
  QMUITopBarLayout topBar;
  @BindView(R.id.video_player)
  NiceVideoPlayer videoPlayer;
  @BindView(R.id.bannerView)
  ViewGroup bannerView;

  /**
   * initData reads both extras back under the keys "title" and "url".
   */
  public static void start(Context context, String title, String url) {
    Intent intent = new Intent(context, SimplePlayer.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_simple_player;
  }

  @Override
  protected void initData() {
    topBar.setTitle(getIntent().getStringExtra("title"));
    topBar.addLeftBackImageButton().setOnClickListener(view -> finish());

    videoPlayer.setUp(getIntent().getStringExtra("url"), null);
    videoPlayer.start();

    loadBannerAds(bannerView, findViewById(R.id.bannerView2));
  }

  @Override
  protected void onDestroy() {
    // Frees the player that initData started before the base class runs its own teardown.
    videoPlayer.release();
    super.onDestroy();
  }
}
