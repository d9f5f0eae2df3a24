/*
 * Hosts the four main tabs. A bottom RadioGroup picks one, and showTab hides the other fragments
 * in fl_main and shows the chosen one, creating it on first use. Fragments are tagged "tab" plus
 * their index so initViews can recover them from the fragment manager after recreation, and
 * fragments[i] pairs with tabIds[i].
 */
package com.bramerel.edit.lthree;

import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bramerel.edit.lthree.base.BaseActivity;
import com.bramerel.edit.lthree.fragment.HomeFragment;
import com.bramerel.edit.lthree.fragment.Tab2Frament;
import com.bramerel.edit.lthree.fragment.TabFrament;
import com.bramerel.edit.lthree.fragment.VideoFrament;

/**
 * 主界面：底部四个按钮切换首页、教程、壁纸、视频
 */
public class MainActivity extends BaseActivity {
    /**
     * Bottom bar buttons in tab order; the tab at the same index is shown when one is checked.
     */
    private final int[] tabIds = {R.id.rb_main_home, R.id.rb_main_tab, R.id.rb_main_tab2, R.id.rb_main_video};
    /**
     * Null until the tab is first shown or recovered by its tag.
     */
    private final Fragment[] fragments = new Fragment[4];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Tabs kept by the fragment manager (after a re-creation) are reused instead of added twice.
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = manager.findFragmentByTag("tab" + i);
        }
        RadioGroup mainTabs = findViewById(R.id.main_tabs);
        mainTabs.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < tabIds.length; i++) {
                if (tabIds[i] == checkedId) {
                    showTab(i);
                }
            }
        });
        // The listener is set before this check, so checking the home button runs showTab(0) at
        // startup.
        mainTabs.check(R.id.rb_main_home);
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new TabFrament();
            case 2:
                return new Tab2Frament();
            case 3:
                return new VideoFrament();
            default:
                // Index 0, and any index outside 1..3, gives the home tab.
                return new HomeFragment();
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            RadioButton button = findViewById(tabIds[i]);
            // The chosen button's text is highlighted and the others turn gray.
            button.setTextColor(i == index ? Color.parseColor("#EC9FEB") : Color.GRAY);
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            // Added with the tag initViews searches for, e.g. index 2 becomes "tab2".
            transaction.add(R.id.fl_main, fragments[index], "tab" + index);
        }
        transaction.show(fragments[index]);
        transaction.commit();
    }
}
