/*
 * Shows a horizontal list of four category tabs above a pager of four TypeFragment pages, with
 * swiping turned off. A tab tap highlights the tab and jumps the pager to the matching page. Each
 * page reports a tapped video back through VideoSelectListener. That video is stored, the base ad
 * flow runs, and then continueAfterAd plays it in SimplePlayer and clears it.
 */
package com.bramerel.edit.lthree.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.activity.SimplePlayer;
import com.bramerel.edit.lthree.ads.AdBaseFragment;
import com.bramerel.edit.lthree.adapter.TabAdapter;
import com.bramerel.edit.lthree.base.AbstractFragment;
import com.bramerel.edit.lthree.blur.VideoSelectListener;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabFrament extends AdBaseFragment implements VideoSelectListener {

    @BindView(R.id.tabList)
    RecyclerView btnList;
    @BindView(R.id.pager)
    QMUIViewPager pager;

    private ArrayList<AbstractFragment> mTypeFragments;
    private TabAdapter mTabAdapter;
    private VideoModel selectedVideo;
    /**
     * Written only by onTabSelected. It stays at -1 until the first tab tap.
     */
    private int selectedTab = -1;

    /**
     * The label order matches the page order, so tab i selects page i.
     */
    private String[] tabStr = {"全部", "自拍技巧", "人物拍照", "风景拍摄"};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    protected void initData() {
        // The pager is set up before the tab list gets its click listener, so every tab position
        // already has a page.
        initPager();

        mTabAdapter = new TabAdapter(Arrays.asList(tabStr));
        btnList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        btnList.setAdapter(mTabAdapter);

        mTabAdapter.setOnItemClickListener((adapter, view, position) -> onTabSelected(adapter, view, position));
    }

    private void initPager() {
        mTypeFragments = new ArrayList<>();
        // Types 1 to 4 go to pages 0 to 3. This fragment is each page's listener, so a video
        // tapped on any page reaches onVideoSelected.
        mTypeFragments.add(TypeFragment.newInstance(1,this));
        mTypeFragments.add(TypeFragment.newInstance(2,this));
        mTypeFragments.add(TypeFragment.newInstance(3,this));
        mTypeFragments.add(TypeFragment.newInstance(4,this));
        // The child fragment manager is used because the pages live inside this fragment.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(),mTypeFragments));
        // With swiping off, pages change only through tab taps, so the highlighted tab and the
        // visible page stay in step.
        pager.setSwipeable(false);
    }

    private void onTabSelected(BaseQuickAdapter adapter, View view, int position) {
        mTabAdapter.setSelectedPosition(position);
        selectedTab = position;
        // Positions 0 to 3 each go to the page with the same index, with no animation. For
        // example, tab 2 shows the TypeFragment of type 3. Any other position leaves the page
        // unchanged.
        switch (position) {
            case 0:
                pager.setCurrentItem(0, false);
                break;
            case 1:
                pager.setCurrentItem(1, false);
                break;
            case 2:
                pager.setCurrentItem(2, false);
                break;
            case 3:
                pager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    public void onVideoSelected(VideoModel video) {
        // 记录选中的视频，然后执行广告检查
        selectedVideo = video;
        // The video is not played here. continueAfterAd plays the stored selectedVideo.
        showAdThenContinue();
    }

    @Override
    protected void continueAfterAd() {
        // Posted to the tab list's queue, so the player activity starts on the UI thread.
        btnList.post(new Runnable() {
            @Override
            public void run() {
                // If no video is stored, this run does nothing.
                if (selectedVideo != null) {
                    SimplePlayer.start(mContext, selectedVideo.title, selectedVideo.url);
                }
                // Cleared so that each tap plays at most once.
                selectedVideo = null;
            }
        });
    }

    /**
     * Returns the prebuilt page instances from the list. With four pages, getCount is 4.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<AbstractFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<AbstractFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }
}
