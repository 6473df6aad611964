/*
 * Checks the app's secondary screens under Robolectric: the start screen's splash and three-page
 * guide, the "more" menu entries, the feedback form, the about page and the web page screen. Each
 * test builds its activity with Robolectric's controller after Host.device() has run. It then
 * drives the screen with clicks, touches, editor actions or web client callbacks, and reads the
 * outcome through shadows: the next started intent, shown dialogs and toasts, drawable resource
 * ids and view visibility. Queued work is let through with Host.later or Host.waitFor before
 * asserting, so an assertion moved ahead of those calls would see the earlier state.
 */
package net.torverex.android.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import net.torverex.android.ar.view.SlideView;
import net.torverex.android.ar.widget.NewbieGuide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs before every test, so each one starts from the device state that Host.device prepares.
     */
    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /**
     * Takes the next started intent off the shadow's queue and returns its target class; each call
     * consumes one intent, and if nothing was started the null intent makes this throw
     * NullPointerException.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sends a down at x=300, a move to x=40 and an up at x=40 on the same row: a 260-pixel
     * leftward drag over 20 ms of event time, which the tests count as turning exactly one guide
     * page.
     */
    static void swipeLeft(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 200, 0));
    }

    /**
     * Returns the resource id that the i-th page indicator's drawable was created from;
     * guide_cover_icons holds one ImageView per guide page, so i runs from 0 to 2 here.
     */
    static int dot(StartActivity a, int i) {
        ImageView dot = (ImageView) ((ViewGroup) a.findViewById(R.id.guide_cover_icons)).getChildAt(i);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsGuideOnceThenGoesStraightOn() throws Exception {
        // setup() runs create, start and resume, so the splash must already be visible at this
        // point.
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.startPageView).getVisibility());
        // Once 2000 ms of delayed work has run, the splash must be gone and the activity still
        // alive, now showing the guide.
        Host.later(2000);
        assertEquals(View.GONE, a.findViewById(R.id.startPageView).getVisibility());
        assertFalse(a.isFinishing());
        SlideView guide = (SlideView) a.findViewById(R.id.startSlideView);
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.guide_cover_icons)).getChildCount());
        // One swipe moves the current-dot image to indicator 1 and gives indicator 0 back the
        // plain dot image.
        swipeLeft(guide);
        assertEquals(R.drawable.guide_dot_cur, dot(a, 1));
        assertEquals(R.drawable.guide_dot1, dot(a, 0));
        swipeLeft(guide);
        assertEquals(R.drawable.guide_dot_cur, dot(a, 2));
        // A swipe on the last page leaves the guide: it starts SingleArActivity with ISFIRSTTIME
        // true and finishes itself.
        swipeLeft(guide);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SingleArActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ISFIRSTTIME", false));
        assertTrue(a.isFinishing());
        // The first-time intent must make the AR screen show a NewbieGuide; the loop keeps the
        // last NewbieGuide among all dialogs shown so far, and stays null if there is none.
        Robolectric.buildActivity(SingleArActivity.class, next).setup();
        Dialog guideDialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            guideDialog = d instanceof NewbieGuide ? d : guideDialog;
        }
        assertTrue(guideDialog.isShowing());
        // One touch anywhere on the guide dialog dismisses it.
        guideDialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(guideDialog.isShowing());

        // Second launch: the guide is skipped, ISFIRSTTIME goes out false and the activity
        // finishes. The default of true in getBooleanExtra makes a missing extra fail the check.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.later(2000);
        next = shadowOf(again).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("ISFIRSTTIME", true));
        assertTrue(again.isFinishing());

        // Back is pressed during the splash and the activity is torn down; when the splash delay
        // later runs out, nothing may be started.
        org.robolectric.android.controller.ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Host.later(2000);
        assertNull("Back during the splash", shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void guidePagesKeepTheirPlacesAndTakeAnAddedPage() throws Exception {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.later(2000);
        SlideView guide = (SlideView) a.findViewById(R.id.startSlideView);
        int w = guide.getWidth();
        swipeLeft(guide);
        // After the first swipe, forcing a fresh layout of the middle page must not move any page.
        // They stay one width apart, with the current page at left 0.
        guide.getChildAt(1).requestLayout();
        Host.later(100);
        assertEquals(-w, guide.getChildAt(0).getLeft());
        assertEquals(0, guide.getChildAt(1).getLeft());
        assertEquals(w, guide.getChildAt(2).getLeft());
        swipeLeft(guide);
        // A page added after the last one must still be reachable. Swiping onto it shows it at
        // left 0, and page 1, two pages back, is set INVISIBLE.
        View added = new View(a);
        guide.addSubView(added);
        swipeLeft(guide);
        assertEquals(View.VISIBLE, added.getVisibility());
        assertEquals(0, added.getLeft());
        assertEquals(View.INVISIBLE, guide.getChildAt(1).getVisibility());
    }

    @Test
    public void moreEntriesEachDoTheirThing() throws Exception {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        a.findViewById(R.id.more_page_suggest).performClick();
        assertEquals(SuggestActivity.class.getName(), started(a));
        // The first rating click targets the market URI directly.
        a.findViewById(R.id.more_page_score).performClick();
        assertEquals("market://details?id=net.torverex.android.ar", shadowOf(a).getNextStartedActivity().getDataString());
        // With activity checking on, the market intent has no resolvable handler, so the second
        // click must fall back to an intent that carries a title extra.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.more_page_score).performClick();
        assertEquals("给找身边评分", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
        shadowOf(a.getApplication()).checkActivities(false);
        // Help opens the bundled help asset with HASTOOLBAR false; the default of true makes a
        // missing extra fail.
        a.findViewById(R.id.more_page_help).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals("file:///android_asset/help.html", help.getStringExtra("URL"));
        assertFalse(help.getBooleanExtra("HASTOOLBAR", true));
        a.findViewById(R.id.more_page_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(a));
        a.findViewById(R.id.more_page_app_dazhe).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.more_page_app_pengyou).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith(".apk"));
        a.findViewById(R.id.more_page_app_aid).performClick();
        assertEquals(WebPageActivity.class.getName(), started(a));

        // The update check toasts first, then must produce an alert dialog naming the new version
        // and its change notes. waitFor polls until that dialog exists.
        a.findViewById(R.id.more_page_update).performClick();
        assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.3.0", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增酒店星级筛选"));
        a.findViewById(R.id.more_page_back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void suggestionIsSentWithContactAndClosed() throws Exception {
        SuggestActivity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        View submit = a.findViewById(R.id.suggestion_page_submit_btn);
        EditText content = (EditText) a.findViewById(R.id.suggestion_content);
        EditText user = (EditText) a.findViewById(R.id.suggestion_user);
        // Submit stays hidden until the content has any text, even blanks only; clicking it with
        // blank-only content must not close the screen.
        assertEquals(View.GONE, submit.getVisibility());
        content.setText("   ");
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        assertFalse(a.isFinishing());
        content.setText("  列表里希望能按价格排序 ");
        user.setText("qq12345");
        // The IME send action on the contact field also submits. The content is cleared, the
        // success toast shows, the screen finishes, and FeedbackAgent keeps the contact under the
        // key "plain".
        user.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", content.getText().toString());
        assertEquals(a.getString(R.string.feedback_succ), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("qq12345", new FeedbackAgent(a).getUserInfo().getContact().get("plain"));
        // The server must receive the contact JSON, then ": ", then the content without its
        // leading blanks.
        Host.waitFor(() -> Host.server.feedback.contains("{\"plain\":\"qq12345\"}: 列表里希望能按价格排序"));

        // With the network off, a submit must end in the feedback_fail toast.
        Host.network(false);
        SuggestActivity offline = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) offline.findViewById(R.id.suggestion_content)).setText("离线");
        offline.findViewById(R.id.suggestion_page_submit_btn).performClick();
        assertEquals(offline.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndSwitchesForm() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) a.findViewById(R.id.text_version);
        // Each click on the version line toggles between the short form and getVersionDetail(),
        // which starts with the short form.
        assertEquals("找身边　V1.2.0", version.getText().toString());
        version.performClick();
        assertEquals(a.getVersionDetail(), version.getText().toString());
        assertTrue(version.getText().toString().startsWith("找身边　V1.2.0"));
        version.performClick();
        assertEquals("找身边　V1.2.0", version.getText().toString());
        a.findViewById(R.id.about_page_back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPageLoadsFollowsLinksAndRecovers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra("URL", "http://wap.travelguide.example/zonepage.php?zone_id=102&skip=1")
                .putExtra("title", "雷峰塔景区").putExtra("HASTOOLBAR", true);
        // Both pages come from the same intent. under only serves to show that its back button
        // finishes without setting an enter transition (-1), while the back key on a sets the
        // slide-in animation.
        WebPageActivity under = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebPageActivity a = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView web = (WebView) a.findViewById(R.id.web_page_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("雷峰塔景区", ((TextView) a.findViewById(R.id.web_page_title)).getText().toString());
        assertEquals(intent.getStringExtra("URL"), shadow.getLastLoadedUrl());
        View spinner = a.findViewById(R.id.web_page_refresh_btn);
        // The refresh spinner animates while loading. onPageFinished stops it, and because
        // canGoBack is true the prev button gets its active image.
        assertNotNull(spinner.getAnimation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_page_tool_bar).getVisibility());
        ImageView prev = (ImageView) a.findViewById(R.id.web_page_tool_prev);
        ImageView refresh = (ImageView) a.findViewById(R.id.web_page_tool_refresh);
        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertNull(spinner.getAnimation());
        assertEquals(R.drawable.web_page_tool_prev, shadowOf(prev.getDrawable()).getCreatedFromResId());
        // Refresh reloads the page once and swaps its icon to the stop image.
        refresh.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(R.drawable.web_page_tool_stop, shadowOf(refresh.getDrawable()).getCreatedFromResId());
        prev.performClick();
        assertEquals(1, shadow.getGoBackInvocations());

        // Links are never loaded in place: shouldOverrideUrlLoading returns true and opens a new
        // page with the same title and the link as URL. tel: links open the dialer, and an .apk
        // download is handed to ACTION_VIEW.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.travelguide.example/next.php"));
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals("雷峰塔景区", link.getStringExtra("title"));
        assertEquals("http://wap.travelguide.example/next.php", link.getStringExtra("URL"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:057112345678");
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        shadow.getDownloadListener().onDownloadStart("http://x.example/a.apk", "", "", "", 1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error view added as the WebView's first child
        // must show; clicking it hides it and loads the original URL again.
        shadow.getWebViewClient().onReceivedError(web, -2, "unreachable", intent.getStringExtra("URL"));
        View error = web.getChildAt(0);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(intent.getStringExtra("URL"), shadow.getLastLoadedUrl());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(R.anim.umeng_fb_slide_in_from_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        under.findViewById(R.id.web_page_back_btn).performClick();
        assertTrue(under.isFinishing());
        assertEquals(-1, shadowOf(under).getPendingTransitionEnterAnimationResourceId());

        // Without a URL extra, the page toasts "url error".
        Robolectric.buildActivity(WebPageActivity.class).setup();
        assertEquals("url error", ShadowToast.getTextOfLatestToast());
    }
}
