/*
 * Custom dislike dialog for banner ads. It flattens the ad's filter words, including nested
 * options, into one list and shows each as a centered text row in R.id.lv_dislike_custom. On a
 * tap, it dismisses itself and passes the chosen word to the listener set with setFilterCallback.
 * The same list id is returned from getTTDislikeListViewIds, which the SDK base class asks for.
 */
package com.bramerel.edit.lthree.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.bramerel.edit.lthree.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface FilterSelectedListener {
        void onFilterSelected(FilterWord selectedFilterWord);
    }

    public interface DislikeDismissCallback {
    }

    private FilterSelectedListener filterCallback;

    /**
     * Holds leaf words only. It is built once in the constructor and is never null, since
     * flattenFilterWords returns an empty list for null input.
     */
    final List<FilterWord> filterWords;
    final DislikeInfo dislikeInfo;
    final PersonalizationPrompt personalizationPrompt;

    /**
     * dislikeInfo must not be null, because the constructor reads its filter words and
     * personalization prompt at once.
     */
    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    // 将可能的 parent-filterWord 结构展平为扁平列表
    private List<FilterWord> flattenFilterWords(List<FilterWord> words) {
        // Recurses into each word that has second-level options and keeps only the leaves, in
        // order. For example, [A, B{B1, B2}, C] becomes [A, B1, B2, C].
        List<FilterWord> result = new ArrayList<>();
        if (words == null) return result;
        for (FilterWord w : words) {
            if (w.hasSecondOptions()) {
                result.addAll(flattenFilterWords(w.getOptions()));
            } else {
                result.add(w);
            }
        }
        return result;
    }

    public void setFilterCallback(FilterSelectedListener cb) {
        this.filterCallback = cb;
    }

    public void setDismissCallback(DislikeDismissCallback cb) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before the callback, so the dialog is gone even if the listener
                // throws.
                dismiss();
                if (filterCallback != null) {
                    FilterWord fw = null;
                    // If the item cannot be read as a FilterWord, the error is swallowed and the
                    // listener receives null, so listeners must accept a null word.
                    try {
                        fw = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignored) {
                    }
                    filterCallback.onFilterSelected(fw);
                }
            }
        });
    }

    /**
     * Serves filterWords in flattened order, with each row's id equal to its position.
     */
    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call without reusing convertView, with 40 px padding
            // on every side.
            FilterWord fw = (FilterWord) getItem(position);
            // 用 TextView 展示选项名
            TextView tv = new TextView(getContext());
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setText(fw.getName());
            return tv;
        }
    }
}
