package net.torverex.android.ar;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void about() {
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("找身边　V1.2.0", ((TextView) a.findViewById(R.id.text_version)).getText().toString());
    }
    @Test
    public void all() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Robolectric.buildActivity(MoreActivity.class).setup();
        Robolectric.buildActivity(SuggestActivity.class).setup();
        Robolectric.buildActivity(WebPageActivity.class).setup();
        Robolectric.buildActivity(SingleArActivity.class).setup();
        Robolectric.buildActivity(net.torverex.android.ar.library.SonArActivity.class).setup();
        Robolectric.buildActivity(net.torverex.android.ar.library.ArActivity.class).setup();
    }
}
