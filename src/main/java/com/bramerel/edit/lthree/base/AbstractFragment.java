/*
 * Base fragment. onAttach stores the context, onCreateView inflates the layout from getLayoutId
 * and binds the ButterKnife fields to it, and onViewCreated then calls initData. Because of this
 * order, a subclass can use its bound views and mContext inside initData.
 */
package com.bramerel.edit.lthree.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of every tab page: inflates the layout, binds the views, then runs initData.
 */
public abstract class AbstractFragment extends Fragment {
    protected Context mContext;

    protected abstract int getLayoutId();

    protected void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach, which runs before onCreateView, so initData and showMessage can rely on
        // it once the view exists.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding has to happen on the inflated view before initData runs, or the annotated fields
        // would still be null there.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    // 显示简短提示
    public void showMessage(String msg) {
        // Uses the context stored in onAttach, so it is meant to be called while the fragment is
        // attached.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
