// Replacement for BigImageViewPager's preview screen: pages through the pictures, with close and download buttons (built in code).
package cc.shinichi.library.view;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bumptech.glide.Glide;
import com.media.scanner.file.utils.MediaScanUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePreviewActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_SHOW_CLOSE = "showClose";
    public static final String EXTRA_SHOW_DOWN = "showDown";

    private ArrayList<String> images;
    private int index;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        // Pages are plain FIT_CENTER ImageViews with no zoom gestures, unlike BigImageViewPager's
        // preview, where pictures can be pinched to zoom.
        RecyclerView pager = new RecyclerView(this);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(new PictureAdapter());
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(pager);
        if (index > 0 && index < images.size()) {
            pager.scrollToPosition(index);
        }
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (getIntent().getBooleanExtra(EXTRA_SHOW_CLOSE, false)) {
            TextView close = button("关闭");
            close.setOnClickListener(v -> finish());
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        if (getIntent().getBooleanExtra(EXTRA_SHOW_DOWN, false)) {
            TextView down = button("下载");
            down.setOnClickListener(v -> download());
            root.addView(down, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        setContentView(root);
    }

    private TextView button(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * The page shown now, or the starting one before the first layout.
     */
    private int currentPosition() {
        View snap = snapHelper.findSnapView(layoutManager);
        return snap == null ? index : layoutManager.getPosition(snap);
    }

    /**
     * Copies the shown picture (through Glide's download) into the app's save folder and adds it to
     * the gallery.
     */
    private void download() {
        if (images.isEmpty()) {
            return;
        }
        String url = images.get(currentPosition());
        new Thread(() -> {
            String saved = null;
            try {
                File source = Glide.with(getApplicationContext()).downloadOnly().load(url).submit().get();
                String name = Uri.parse(url).getLastPathSegment();
                if (name == null || name.isEmpty()) {
                    name = System.currentTimeMillis() + ".jpg";
                }
                // The picture goes to the app's own save folder, not to the download folder that
                // BigImageViewPager takes from setFolderName.
                File target = new File(App.getContext().getSavePath(), name);
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                saved = target.getAbsolutePath();
                MediaScanUtils.scanFileAsync(getApplicationContext(), saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String message = saved == null ? "下载失败" : "图片已保存至：" + saved;
            runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
        }).start();
    }

    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Glide.with(ImagePreviewActivity.this).load(images.get(position)).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
