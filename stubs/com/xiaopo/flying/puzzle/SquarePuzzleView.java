// Replacement for the puzzle library's SquarePuzzleView, written from JigsawActivity's calls: a square view that draws pictures into the areas of a layout.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SquarePuzzleView extends View {
  private PuzzleLayout puzzleLayout;
  private final List<PuzzlePiece> pieces = new ArrayList<>();
  private PuzzlePiece handlingPiece;
  private int lineSize = 4;
  private boolean needDrawLine = true;
  private boolean needDrawOuterLine = true;
  private float pieceRadian;
  private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public SquarePuzzleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    handlePaint.setStyle(Paint.Style.STROKE);
    handlePaint.setColor(Color.parseColor("#EC9FEB"));
    handlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    int size = width == 0 || height == 0 ? Math.max(width, height) : Math.min(width, height);
    setMeasuredDimension(size, size);
  }

  public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
    this.puzzleLayout = puzzleLayout;
    pieces.clear();
    handlingPiece = null;
    invalidate();
  }

  /** One picture per area, in order; pictures beyond the area count are left out. */
  public void addPieces(List<Bitmap> bitmaps) {
    for (Bitmap bitmap : bitmaps) {
      if (pieces.size() < puzzleLayout.getAreaCount()) {
        pieces.add(new PuzzlePiece(bitmap));
      }
    }
    invalidate();
  }

  /** The selected piece shows the new picture, unturned and unflipped. */
  public void replace(Bitmap bitmap, String path) {
    if (handlingPiece != null) {
      handlingPiece.bitmap = bitmap;
      handlingPiece.orientation.reset();
      invalidate();
    }
  }

  public void rotate(float degrees) {
    if (handlingPiece != null) {
      handlingPiece.orientation.postRotate(degrees);
      invalidate();
    }
  }

  public void flipHorizontally() {
    if (handlingPiece != null) {
      handlingPiece.orientation.postScale(-1, 1);
      invalidate();
    }
  }

  public void flipVertically() {
    if (handlingPiece != null) {
      handlingPiece.orientation.postScale(1, -1);
      invalidate();
    }
  }

  public PuzzlePiece getHandlingPiece() {
    return handlingPiece;
  }

  public void clearHandling() {
    handlingPiece = null;
    invalidate();
  }

  public int getLineSize() {
    return lineSize;
  }

  public void setLineSize(int lineSize) {
    this.lineSize = lineSize;
    invalidate();
  }

  public void setNeedDrawLine(boolean needDrawLine) {
    this.needDrawLine = needDrawLine;
    invalidate();
  }

  public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
    this.needDrawOuterLine = needDrawOuterLine;
    invalidate();
  }

  public float getPieceRadian() {
    return pieceRadian;
  }

  public void setPieceRadian(float pieceRadian) {
    this.pieceRadian = pieceRadian;
    invalidate();
  }

  /**
   * The area in pixels. Lines are the gaps where the background shows: outer edges give up a line
   * width, inner edges half a line width each.
   */
  private RectF areaRect(int index) {
    RectF unit = puzzleLayout.areas.get(index);
    int w = getWidth(), h = getHeight();
    float inner = needDrawLine ? lineSize / 2f : 0, outer = needDrawOuterLine ? lineSize : 0;
    return new RectF(
      unit.left * w + (unit.left == 0 ? outer : inner),
      unit.top * h + (unit.top == 0 ? outer : inner),
      unit.right * w - (unit.right == 1 ? outer : inner),
      unit.bottom * h - (unit.bottom == 1 ? outer : inner));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (int i = 0; i < pieces.size(); i++) {
      RectF rect = areaRect(i);
      Path clip = new Path();
      clip.addRoundRect(rect, pieceRadian, pieceRadian, Path.Direction.CW);
      canvas.save();
      canvas.clipPath(clip);
      canvas.drawBitmap(pieces.get(i).bitmap, pieces.get(i).matrixFor(rect), bitmapPaint);
      canvas.restore();
      if (pieces.get(i) == handlingPiece) {
        canvas.drawPath(clip, handlePaint);
      }
    }
  }

  /** A tap selects the piece under the finger. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Touch here only selects a piece on tap, while the library's PuzzleView also drags, zooms and
    // swaps pieces and moves the lines between areas.
    if (event.getAction() == MotionEvent.ACTION_UP && puzzleLayout != null) {
      float x = event.getX() / getWidth(), y = event.getY() / getHeight();
      for (int i = 0; i < pieces.size(); i++) {
        if (puzzleLayout.areas.get(i).contains(x, y)) {
          handlingPiece = pieces.get(i);
          invalidate();
          performClick();
        }
      }
    }
    return true;
  }
}
