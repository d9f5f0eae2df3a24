/*
 * A plain list adapter that shows each format string in the tv_item text of an item_format row. It
 * keeps the caller's list itself, so after that list changes, notifyDataSetChanged is enough to
 * show the change.
 */
package com.bramerel.edit.lthree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;

import java.util.List;

/**
 * The list of output formats in the format popup.
 */
public class FormatAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> formats;

    public FormatAdapter(Context context, List<String> formats) {
        this.context = context;
        this.formats = formats;
    }

    @Override
    public int getCount() {
        return formats.size();
    }

    @Override
    public String getItem(int position) {
        return formats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the format string when
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse. The text is set on every
        // call because a reused row still shows its previous format.
        if (convertView == null) {
            // attachToRoot is false because the list adds the returned row to the parent itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_format, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item)).setText(getItem(position));
        return convertView;
    }
}
