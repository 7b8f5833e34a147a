/*
 * Green colour constants and factories for transparent rounded-rectangle drawables drawn only as a
 * 2-pixel outline.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public final class Styles {

    public static final int brightGreen = Color.parseColor("#00FF66");
    public static final int midGreen    = Color.parseColor("#00CC52");
    public static final int darkGreen   = Color.parseColor("#00993D");
    public static final int deepGreen   = Color.parseColor("#005C24");

    /**
     * The colour createStrokeOrDefault falls back to.
     */
    public static final int defaultBorder = darkGreen;

    public static GradientDrawable createStroke(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(2, color);
        return drawable;
    }

    public static GradientDrawable rounded(float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(2, brightGreen);
        return drawable;
    }

    /**
     * Bit 0 of flags swaps the given colour for defaultBorder, and the radius is fixed at 14, e.g.
     * flags 3 gives a darkGreen outline while flags 2 keeps the given colour.
     */
    public static GradientDrawable createStrokeOrDefault(int color, int flags) {
        int resolvedColor = (flags & 1) != 0 ? defaultBorder : color;
        return createStroke(resolvedColor, 14f);
    }
}
