// Stand-in for the Pangle dislike reasons list: a plain ListView for the custom dislike layout.
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TTDislikeListView extends ListView {

    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
