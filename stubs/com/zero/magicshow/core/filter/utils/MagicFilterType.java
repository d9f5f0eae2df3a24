// Replacement for MagicShow's MagicFilterType, written from the app's callers: colour filters and the adjust types.
package com.zero.magicshow.core.filter.utils;

public enum MagicFilterType {
    NONE, WARM, COOL, SEPIA, ANTIQUE, BLACK_WHITE, ROMANCE, FRESH, VIVID, FADE, INVERT,
    IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION, SHARPEN
}
