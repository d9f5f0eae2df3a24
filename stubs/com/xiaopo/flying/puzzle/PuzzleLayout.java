// Replacement for the puzzle library's PuzzleLayout, written from JigsawActivity's calls: a straight layout of areas.
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayout {
  // Areas in unit coordinates (0..1 of the view's width and height).
  final List<RectF> areas = new ArrayList<>();

  /** Rows of equal height, each split into rowCounts[i] equal columns; transposed swaps rows and columns. */
  PuzzleLayout(int[] rowCounts, boolean transposed) {
    for (int r = 0; r < rowCounts.length; r++) {
      float top = (float) r / rowCounts.length, bottom = (float) (r + 1) / rowCounts.length;
      for (int c = 0; c < rowCounts[r]; c++) {
        float left = (float) c / rowCounts[r], right = (float) (c + 1) / rowCounts[r];
        areas.add(transposed ? new RectF(top, left, bottom, right) : new RectF(left, top, right, bottom));
      }
    }
  }

  public int getAreaCount() {
    return areas.size();
  }
}
