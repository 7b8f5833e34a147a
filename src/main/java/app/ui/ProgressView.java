/*
 * Pill-shaped horizontal progress bar: onDraw paints the whole track in deepGreen, then a
 * brightGreen fill whose width is progress times the view width, both using a corner radius of
 * half the height.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cymezo.pptremote.MainActivity;

public final class ProgressView extends View {

    public final Paint trackPaint, fillPaint;

    public ProgressView(MainActivity activity) {
        super(activity);

        Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
        track.setColor(Styles.deepGreen);
        track.setStyle(Paint.Style.FILL);
        trackPaint = track;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Styles.brightGreen);
        fill.setStyle(Paint.Style.FILL);
        fillPaint = fill;
    }

    /**
     * Expected to be a 0..1 fraction; onDraw does not clamp it, so values above 1 draw past the
     * right edge.
     */
    public float progress = 0f;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float h = getHeight();
        float w = getWidth();
        float radius = h / 2f;

        canvas.drawRoundRect(0f, 0f, w, h, radius, radius, trackPaint);

        float fillWidth = w * progress;

        // Fills of one pixel or less are skipped, e.g. progress 0.005 on a 150-pixel view gives
        // 0.75 and draws only the track.
        if (fillWidth > 1f) {
            canvas.drawRoundRect(0f, 0f, fillWidth, h, radius, radius, fillPaint);
        }
    }
}
