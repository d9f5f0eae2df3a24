// Stand-in for the Pangle banner (express) ad: the type its callers name (the stand-in never loads one).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    void setSlideIntervalTime(int intervalMs);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    DislikeInfo getDislikeInfo();

    void setDislikeDialog(TTDislikeDialogAbstract dialog);

    void render();
}
