// Replacement for the puzzle library's DegreeSeekBar, written from JigsawActivity's calls: a ruler dragged sideways to pick a whole value in a range.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DegreeSeekBar extends View {
  public interface ScrollingListener {
    void onScrollStart();

    void onScroll(int degrees);

    void onScrollEnd();
  }

  private int minDegrees = 0;
  private int maxDegrees = 30;
  private int currentDegrees;
  private ScrollingListener scrollingListener;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float density;
  private float downX;
  private int downDegrees;

  public DegreeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    density = getResources().getDisplayMetrics().density;
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(12 * density);
  }

  public void setCurrentDegrees(int degrees) {
    currentDegrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
    invalidate();
  }

  public void setDegreeRange(int min, int max) {
    minDegrees = min;
    maxDegrees = max;
    setCurrentDegrees(currentDegrees);
  }

  public void setScrollingListener(ScrollingListener listener) {
    scrollingListener = listener;
  }

  /** Width of one step on the ruler. */
  private float step() {
    return 8 * density;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float centerX = getWidth() / 2f, bottom = getHeight() - 4 * density;
    paint.setStrokeWidth(density);
    for (int d = minDegrees; d <= maxDegrees; d++) {
      float x = centerX + (d - currentDegrees) * step();
      if (x < 0 || x > getWidth()) continue;
      paint.setColor(Color.GRAY);
      canvas.drawLine(x, bottom - (d % 5 == 0 ? 12 : 6) * density, x, bottom, paint);
    }
    paint.setColor(Color.BLACK);
    paint.setStrokeWidth(2 * density);
    canvas.drawLine(centerX, bottom - 16 * density, centerX, bottom, paint);
    canvas.drawText(String.valueOf(currentDegrees), centerX, bottom - 20 * density, paint);
  }

  /** Dragging moves the ruler under the centre mark: to the left raises the value. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downDegrees = currentDegrees;
        if (scrollingListener != null) scrollingListener.onScrollStart();
        break;
      case MotionEvent.ACTION_MOVE:
        int old = currentDegrees;
        setCurrentDegrees(downDegrees + Math.round((downX - event.getX()) / step()));
        if (scrollingListener != null && currentDegrees != old) scrollingListener.onScroll(currentDegrees);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (scrollingListener != null) scrollingListener.onScrollEnd();
        break;
    }
    return true;
  }
}
