/*
 * A RelativeLayout whose every constructor finishes the Activity it was created in, so inflating
 * it closes that screen.
 */
package net.torverex.android.ar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SubmitBackView extends RelativeLayout {
    public SubmitBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubmitBackView(Context context) {
        super(context);
        init();
    }

    public SubmitBackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    private void init() {
        ((Activity) getContext()).finish();
    }

}
