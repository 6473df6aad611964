/*
 * Reports display and view sizes in pixels. The display width and full display height are read
 * once and kept in static fields, while the height below the status bar is worked out again on
 * every call from the window's visible frame and its content view.
 */
package net.torverex.android.ar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;

public class Util {

    /**
     * Each of these stays -1 until first read. viewHeightInPix is only scratch space for
     * getViewHeightInPixNoStatusH, which overwrites it on every call.
     */
    private static int viewWidthInPix = -1;
    private static int viewHeightInPix = -1;
    private static int viewHeightInPixFullScreen = -1;

    public static int getViewWidthInPix(Context context) {
        if (viewWidthInPix == -1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            viewWidthInPix = wm.getDefaultDisplay().getWidth();
        }
        return viewWidthInPix;
    }

    /**
     * The context must be an Activity or the cast throws. For example, a 1280 display with frame
     * top 50 gives 1230; a content height of 1180 then replaces it, once the content is laid out.
     */
    public static int getViewHeightInPixNoStatusH(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        viewHeightInPix = wm.getDefaultDisplay().getHeight();

        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        viewHeightInPix -= rect.top;
        int viewHeight = viewHeightInPix;

        viewHeightInPix = ((Activity) context).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight();

        // The content height replaces the frame-based value only if it is positive and differs
        // from it by something other than the frame top. On a 1280 display with top 50, a content
        // height of 0 before layout keeps 1230, and 1280 also keeps 1230, since 1280 - 1230 equals
        // 50.
        if (viewHeightInPix > 0 && viewHeightInPix - viewHeight != rect.top) {
            viewHeight = viewHeightInPix;
        }

        return viewHeight;
    }

    public static int getViewHeightInPix(Context context) {
        if (viewHeightInPixFullScreen == -1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            viewHeightInPixFullScreen = wm.getDefaultDisplay().getHeight();
        }
        return viewHeightInPixFullScreen;
    }

}
