// Replacement for the matting library's view, written from MattingActivity's calls: draw or place closed areas on a picture, with undo/redo, and cut them out.
package lib.photo.matting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MattingView extends View {
  public interface OnActionListener {
    void onAction();
  }

  /** Modes: 0 default (touch does nothing), 1 drawing an outline, 2 rectangle, 3 oval, 4 heart, 5 star. */
  private int mode;
  private Bitmap bitmap;
  // Areas in picture coordinates; the matting area is their union.
  private final List<Path> areas = new ArrayList<>();
  private final List<Path> undone = new ArrayList<>();
  private Path currentPath;
  private final PointF downPoint = new PointF();
  private OnActionListener onActionListener;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public MattingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(Color.parseColor("#EC9FEB"));
  }

  public void loadBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    invalidate();
  }

  public void setOnActionListener(OnActionListener listener) {
    onActionListener = listener;
  }

  public void useDefaultMode() {
    mode = 0;
  }

  public void startDrawing() {
    mode = 1;
  }

  /** Chooses a shape: one is placed in the middle of the picture at once, and dragging draws more. */
  public void useShape(int type) {
    mode = type;
    float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.6f;
    float cx = bitmap.getWidth() / 2f, cy = bitmap.getHeight() / 2f;
    addArea(shapePath(type, new RectF(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2)));
  }

  public boolean canUndo() {
    return !areas.isEmpty();
  }

  public boolean canRedo() {
    return !undone.isEmpty();
  }

  public void undo() {
    if (canUndo()) {
      undone.add(areas.remove(areas.size() - 1));
      invalidate();
    }
  }

  public void redo() {
    if (canRedo()) {
      areas.add(undone.remove(undone.size() - 1));
      invalidate();
    }
  }

  public boolean hasMattingArea() {
    return !areas.isEmpty();
  }

  /** Nothing drawn, placed or undone since the start or the last reset. */
  public boolean isUntouched() {
    return areas.isEmpty() && undone.isEmpty();
  }

  /** Back to the picture alone, in the default mode. */
  public void reset() {
    areas.clear();
    undone.clear();
    currentPath = null;
    mode = 0;
    invalidate();
  }

  public void release() {
    reset();
    bitmap = null;
    onActionListener = null;
  }

  /** The picture's size, with the picture inside the areas and white outside; null without an area. */
  public Bitmap getMattingImage() {
    if (bitmap == null || areas.isEmpty()) return null;
    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawColor(Color.WHITE);
    for (Path area : areas) {
      canvas.save();
      canvas.clipPath(area);
      canvas.drawBitmap(bitmap, 0, 0, paint);
      canvas.restore();
    }
    return result;
  }

  private void addArea(Path path) {
    areas.add(path);
    undone.clear();
    invalidate();
    if (onActionListener != null) onActionListener.onAction();
  }

  /** The picture fitted and centred in the view. */
  private Matrix pictureMatrix() {
    Matrix matrix = new Matrix();
    float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    matrix.postScale(scale, scale);
    matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    return matrix;
  }

  private static Path shapePath(int type, RectF r) {
    Path path = new Path();
    if (type == 3) {
      path.addOval(r, Path.Direction.CW);
    } else if (type == 4) {
      path.moveTo(r.centerX(), r.bottom);
      path.lineTo(r.left, r.top + r.height() / 4);
      path.arcTo(new RectF(r.left, r.top, r.centerX(), r.top + r.height() / 2), 180, 180);
      path.arcTo(new RectF(r.centerX(), r.top, r.right, r.top + r.height() / 2), 180, 180);
      path.close();
    } else if (type == 5) {
      for (int i = 0; i < 10; i++) {
        double angle = Math.PI * (i / 5.0 - 0.5);
        float rx = r.width() / 2 * (i % 2 == 0 ? 1 : 0.4f), ry = r.height() / 2 * (i % 2 == 0 ? 1 : 0.4f);
        float x = r.centerX() + (float) Math.cos(angle) * rx, y = r.centerY() + (float) Math.sin(angle) * ry;
        if (i == 0) path.moveTo(x, y);
        else path.lineTo(x, y);
      }
      path.close();
    } else {
      path.addRect(r, Path.Direction.CW);
    }
    return path;
  }

  /** Drawing mode traces a closed outline; a shape mode drags the shape out from corner to corner. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (bitmap == null || mode == 0) return false;
    float[] point = {event.getX(), event.getY()};
    Matrix inverse = new Matrix();
    pictureMatrix().invert(inverse);
    inverse.mapPoints(point);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downPoint.set(point[0], point[1]);
        currentPath = new Path();
        currentPath.moveTo(point[0], point[1]);
        break;
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:
        // The point where the finger lifts ends the outline or the shape too.
        if (mode == 1) {
          currentPath.lineTo(point[0], point[1]);
        } else {
          currentPath = shapePath(mode, new RectF(Math.min(downPoint.x, point[0]), Math.min(downPoint.y, point[1]),
            Math.max(downPoint.x, point[0]), Math.max(downPoint.y, point[1])));
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) break;
        currentPath.close();
        RectF bounds = new RectF();
        currentPath.computeBounds(bounds, true);
        Path done = currentPath;
        currentPath = null;
        if (!bounds.isEmpty()) addArea(done);
        break;
      case MotionEvent.ACTION_CANCEL:
        currentPath = null;
        break;
    }
    invalidate();
    return true;
  }

  /** The picture, dimmed outside the areas, with the areas' outlines and the one being drawn. */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bitmap == null) return;
    Matrix matrix = pictureMatrix();
    canvas.save();
    canvas.concat(matrix);
    canvas.drawBitmap(bitmap, 0, 0, paint);
    linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density / matrix.mapRadius(1));
    if (!areas.isEmpty()) {
      canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      canvas.drawColor(0x99000000);
      for (Path area : areas) {
        canvas.save();
        canvas.clipPath(area);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        canvas.drawPath(area, linePaint);
      }
    }
    if (currentPath != null) canvas.drawPath(currentPath, linePaint);
    canvas.restore();
  }
}
