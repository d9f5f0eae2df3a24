// Replacement for the puzzle library's PuzzlePiece, written from JigsawActivity's calls: one picture in one area.
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class PuzzlePiece {
  Bitmap bitmap;
  // Turns and flips as seen on screen, about the picture's centre.
  final Matrix orientation = new Matrix();

  PuzzlePiece(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /** Turned and flipped about its centre, then scaled and centred so it covers the area (centre crop). */
  Matrix matrixFor(RectF area) {
    Matrix m = new Matrix();
    m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
    m.postConcat(orientation);
    RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    m.mapRect(bounds);
    float scale = Math.max(area.width() / bounds.width(), area.height() / bounds.height());
    m.postScale(scale, scale);
    m.postTranslate(area.centerX(), area.centerY());
    return m;
  }
}
