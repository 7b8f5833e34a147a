/*
 * Posts activity task 6 to the banner view's queue only when the observed view's width or height
 * changes, so it runs after the current layout pass.
 */
package app.hud;

import android.view.View;
import android.widget.TextView;

import com.cymezo.pptremote.MainActivity;

/** Posts an activity task whenever the observed view changes size. */
public final class LayoutResizeListener implements View.OnLayoutChangeListener {
    public final TextView bannerView;
    public final MainActivity activity;
    public LayoutResizeListener(TextView bannerView, MainActivity activity) { this.bannerView = bannerView; this.activity = activity; }
    @Override public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Compares sizes, not positions: moving left from 0 to 10 and right from 100 to 110 keeps
        // the width at 100 and posts nothing.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            bannerView.post(new ActivityTask(activity, 6));
        }
    }
}
