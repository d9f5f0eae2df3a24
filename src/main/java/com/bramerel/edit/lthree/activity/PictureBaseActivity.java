/*
 * Shared base for picture-editing screens: it reads the input path from the "Picture" extra and
 * decodes it with Glide behind the loading indicator. It then sizes the image and an overlay layer
 * to the bitmap within R.id.fl_picture, and builds result Intents under the same key. Call
 * loadPictureFromIntent before loadPictureBitmap, because the load reads picturePath. Call
 * registerSaveLauncher during creation, as registerForActivityResult requires.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ads.AdBaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class PictureBaseActivity extends AdBaseActivity {
  protected String picturePath;
  protected ActivityResultLauncher<Intent> saveLauncher;

  protected final String getPicturePath() {
    return picturePath;
  }

  protected final ActivityResultLauncher<Intent> getSaveLauncher() {
    return saveLauncher;
  }

  /**
   * 加载传入的图片
   */
  protected final boolean loadPictureFromIntent() {
    // A missing extra counts as empty. A return of true means the screen is already finishing and
    // the caller should stop its setup.
    String picture = getIntent().getStringExtra("Picture");
    if (picture == null) {
      picture = "";
    }
    picturePath = picture;

    if (picturePath.isEmpty()) {
      finish();

      return true;
    }

    return false;
  }

  /**
   * 注册保存完成的回调
   */
  protected final void registerSaveLauncher() {
    // Finishes only on RESULT_OK, so backing out of the launched screen returns here to keep
    // editing.
    saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
          @Override
          public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
              finish();
            }
          }
        });
  }

  /**
   * 加载图片
   */
  protected final void loadPictureBitmap(Function1<? super Bitmap, Unit> success, Function0<Unit> fail) {
    // hideLoading runs before either success or fail is invoked, so the callbacks see the
    // indicator already gone.
    showLoading();

    RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
    requestBuilder.load(picturePath);
    requestBuilder.into(new CustomTarget<Bitmap>() {
      @Override
      public void onLoadCleared(Drawable placeholder) {

      }

      @Override
      public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        hideLoading();
        success.invoke(resource);
      }

      @Override
      public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        hideLoading();
        fail.invoke();
      }
    });
  }

  /**
   * Sizes the picture (R.id.image) to its aspect ratio inside R.id.fl_picture and shows it, and the
   * layer over it to the same size, so the layer lines up with the picture when they are merged.
   */
  protected final void fitToFrame(Bitmap bitmap, View layer) {
    View fl_picture = findViewById(R.id.fl_picture);
    // Posted so that the frame has been measured first, since its width and height can still be 0
    // before layout.
    fl_picture.post(() -> {
      ImageView image = findViewById(R.id.image);
      ViewGroup.LayoutParams params = image.getLayoutParams();
      float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
      // Compares aspect ratios to fit the picture inside the frame. A 2000x1000 bitmap (2.0) in a
      // 1000x1500 frame (0.67) gets width 1000 and height 500. A 1000x2000 bitmap (0.5) in a
      // 1000x1000 frame gets height 1000 and width 500.
      if (ratio > (float) fl_picture.getWidth() / fl_picture.getHeight()) {
        params.width = fl_picture.getWidth();
        params.height = (int) (fl_picture.getWidth() / ratio);
      } else {
        params.width = (int) (fl_picture.getHeight() * ratio);
        params.height = fl_picture.getHeight();
      }
      image.setLayoutParams(params);
      image.setImageBitmap(bitmap);
      // The layer copies the image's size, not the frame's, so it covers exactly the shown
      // picture.
      ViewGroup.LayoutParams layerParams = layer.getLayoutParams();
      layerParams.width = params.width;
      layerParams.height = params.height;
      layer.setLayoutParams(layerParams);
    });
  }

  /**
   * 构建带着图片路径的 Intent
   */
  protected final Intent buildResultIntent(String picture) {
    Intent intent = new Intent();
    intent.putExtra("Picture", picture);
    return intent;
  }
}
