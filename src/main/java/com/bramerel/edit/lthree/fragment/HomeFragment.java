/*
 * Home screen that turns each entry button into a two-step flow: launch the media picker, then
 * open the matching editor with what was picked. A click records its entry in pendingAction and
 * starts the picker; onPicked reads that value back to choose the screen, so pendingAction is the
 * only link between the two steps. Fixed entries come from the layout, while the tool grid is
 * built from TabModel.getData(), with action codes offset by ACTION_TOOL.
 */
package com.bramerel.edit.lthree.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.activity.CompressActivity;
import com.bramerel.edit.lthree.activity.JigsawActivity;
import com.bramerel.edit.lthree.activity.MaskActivity;
import com.bramerel.edit.lthree.activity.MattingActivity;
import com.bramerel.edit.lthree.activity.PsActivity;
import com.bramerel.edit.lthree.activity.PsCropActivity;
import com.bramerel.edit.lthree.activity.PsFilterActivity;
import com.bramerel.edit.lthree.activity.PsGraffitiActivity;
import com.bramerel.edit.lthree.activity.PsMosaicActivity;
import com.bramerel.edit.lthree.activity.PsStickerActivity;
import com.bramerel.edit.lthree.activity.PsTxtActivity;
import com.bramerel.edit.lthree.ads.AdBaseFragment;
import com.bramerel.edit.lthree.blur.ImageOptions;
import com.bramerel.edit.lthree.entity.TabModel;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：每个入口先选图片，再打开对应的编辑页面
 */
public class HomeFragment extends AdBaseFragment {
    /**
     * Codes kept in pendingAction; the tool codes start at ACTION_TOOL, so they cannot collide
     * with these five.
     */
    private static final int ACTION_PS = 0;
    private static final int ACTION_JIGSAW = 1;
    private static final int ACTION_MASK = 2;
    private static final int ACTION_MATTING = 3;
    private static final int ACTION_MATTING_SHAPE = 4;
    /**
     * The six tools of TabModel.getData() are ACTION_TOOL + their position in that list.
     */
    private static final int ACTION_TOOL = 10;

    /**
     * Which entry the picked pictures are for.
     */
    private int pendingAction = -1;

    /**
     * Registered as a field initializer, i.e. while the fragment is being constructed, which meets
     * the rule that registerForActivityResult be called before the fragment is created.
     */
    private final ActivityResultLauncher<MediaPickerParameter> pickerLauncher =
            registerForActivityResult(new MediaPickerContract(), this::onPicked);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        // initData needs the fragment's view to exist already; getView() would be null otherwise.
        View root = getView();
        root.findViewById(R.id.tv_home_ps).setOnClickListener(v -> pick(ACTION_PS, 1));
        // The jigsaw allows up to nine pictures here; the lower bound of two is checked after
        // picking.
        root.findViewById(R.id.tv_home_jigsaw).setOnClickListener(v -> pick(ACTION_JIGSAW, 9));
        root.findViewById(R.id.tv_home_mask).setOnClickListener(v -> pick(ACTION_MASK, 1));
        root.findViewById(R.id.tv_home_matting).setOnClickListener(v -> pick(ACTION_MATTING, 1));
        root.findViewById(R.id.tv_home_matting_shape).setOnClickListener(v -> pick(ACTION_MATTING_SHAPE, 1));
        root.findViewById(R.id.tv_home_compress).setOnClickListener(v ->
                startActivity(new Intent(mContext, CompressActivity.class)));

        // The six tools of TabModel.getData(), icon over title, three to a row.
        GridLayout gl_home_tool = root.findViewById(R.id.gl_home_tool);
        List<TabModel> tools = TabModel.getData();
        for (int i = 0; i < tools.size(); i++) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.list_home_tool, gl_home_tool, false);
            ((ImageView) item.findViewById(R.id.iv_home_tool)).setImageResource(tools.get(i).img);
            ((TextView) item.findViewById(R.id.tv_home_tool)).setText(tools.get(i).title);
            // Copied into an effectively final local so each lambda captures its own code, e.g.
            // the fourth tool (i = 3) launches with code 13.
            int action = ACTION_TOOL + i;
            item.setOnClickListener(v -> pick(action, 1));
            // A column spec with weight 1 and a width of 0 makes the grid split each row's width
            // equally between cells instead of sizing them by content.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            gl_home_tool.addView(item, params);
        }
    }

    /**
     * Records the entry before launching so onPicked knows where to go; max caps how many pictures
     * the picker lets through.
     */
    private void pick(int action, int max) {
        pendingAction = action;
        pickerLauncher.launch(new MediaPickerParameter().image().max(max));
    }

    private void onPicked(MediaPickerResult result) {
        // Nothing was picked, e.g. the picker was backed out of, so no screen opens.
        if (!result.isPicker()) {
            return;
        }
        // Every single-picture case uses only this first path.
        String picture = result.getFirstPath();
        switch (pendingAction) {
            case ACTION_PS:
                PsActivity.launcher.start(mContext, picture);
                break;
            case ACTION_JIGSAW:
                ArrayList<MediaModel> models = new ArrayList<>(result.getData());
                // Example: one picked picture shows the message and opens nothing.
                if (models.size() < 2 || models.size() > 9) {
                    showMessage("请选择2~9张图片");
                    return;
                }
                // Type 1 is a straight layout; theme 0 is its first variant for that many pieces.
                JigsawActivity.companion.start(mContext, 1, models.size(), 0, models);
                break;
            case ACTION_MASK:
                startActivity(new Intent(mContext, MaskActivity.class).putExtra("Picture", picture));
                break;
            case ACTION_MATTING:
            case ACTION_MATTING_SHAPE:
                // MattingActivity works on the shared bitmap, not on a path.
                Bitmap bitmap = BitmapFactory.decodeFile(picture);
                if (bitmap == null) {
                    showMessage("图片错误");
                    return;
                }
                // Set before startActivity so it is in place when the matting screen comes up;
                // Type 0 marks the plain matting entry and 1 the shape entry.
                ImageOptions.bitmap = bitmap;
                startActivity(new Intent(mContext, MattingActivity.class)
                        .putExtra("Type", pendingAction == ACTION_MATTING ? 0 : 1));
                break;
            // Tool cases follow the order of TabModel.getData(): position 0 opens the filter
            // screen and 5 the graffiti screen, so reordering that list means reordering these
            // cases.
            case ACTION_TOOL:
                startActivity(PsFilterActivity.Companion.createIntent(mContext, picture));
                break;
            case ACTION_TOOL + 1:
                startActivity(PsStickerActivity.Companion.createIntent(mContext, picture));
                break;
            case ACTION_TOOL + 2:
                startActivity(PsTxtActivity.Companion.createIntent(mContext, picture));
                break;
            case ACTION_TOOL + 3:
                startActivity(PsMosaicActivity.Companion.createIntent(mContext, picture));
                break;
            case ACTION_TOOL + 4:
                startActivity(PsCropActivity.Companion.createIntent(mContext, picture));
                break;
            case ACTION_TOOL + 5:
                startActivity(PsGraffitiActivity.launcher.createIntent(mContext, picture));
                break;
        }
        // Cleared so a stale code can't be reused by a later result.
        pendingAction = -1;
    }
}
