// Replacement for the puzzle library's PuzzleUtils, written from JigsawActivity's calls: picks a straight layout.
package com.xiaopo.flying.puzzle;

public class PuzzleUtils {
  // Row splits for 2..9 pieces; every split is offered as rows and, transposed, as columns.
  private static final int[][][] SPLITS = {
    {}, {},
    {{2}, {1, 1}},
    {{3}, {1, 2}, {2, 1}},
    {{2, 2}, {1, 3}, {3, 1}, {4}},
    {{2, 3}, {3, 2}, {1, 2, 2}, {2, 1, 2}},
    {{3, 3}, {2, 2, 2}, {1, 2, 3}, {3, 2, 1}},
    {{3, 4}, {2, 3, 2}, {2, 2, 3}, {1, 3, 3}},
    {{4, 4}, {3, 2, 3}, {2, 3, 3}, {2, 2, 2, 2}},
    {{3, 3, 3}, {2, 3, 4}, {4, 1, 4}, {2, 2, 2, 3}},
  };

  /**
   * A straight layout of pieceSize areas (2..9). type is not used: every layout here is straight.
   * themeId chooses the variant: even ids split into rows, odd ids into columns.
   */
  public static PuzzleLayout getPuzzleLayout(int type, int pieceSize, int themeId) {
    int[][] splits = SPLITS[pieceSize];
    int variant = Math.abs(themeId) % (splits.length * 2);
    return new PuzzleLayout(splits[variant / 2], variant % 2 == 1);
  }
}
