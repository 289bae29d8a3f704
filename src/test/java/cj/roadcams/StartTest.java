/*
 * Checks MainActivity before any data loads: its layout, its bridge, its player page, and the
 * failure when the page reports no MediaSource. Both tests use launch(), so nothing runs past what
 * each test plays itself.
 */
package cj.roadcams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensItsLayoutAndLoadsThePlayerPage() throws Exception {
        MainActivity activity = StartExample.launch().get();

        assertNotNull(activity.findViewById(R.id.rootLayout));
        assertNotNull(activity.findViewById(R.id.content_frame));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(StartExample.bridge(activity));
        WebView webView = activity.findViewById(R.id.webView);
        // Only onCreate has run, so the last URL loaded is still the player page itself.
        assertEquals("file:///android_asset/web_player/index.html", shadowOf(webView).getLastLoadedUrl());
        // AssetManager.open throws if an asset is missing, which fails the test.
        activity.getAssets().open("web_player/index.html").close();
        activity.getAssets().open("web_player/sldp.js").close();
    }

    @Test
    public void withoutMediaSourceAnErrorClosesTheApp() {
        MainActivity activity = StartExample.launch().get();
        StartExample.pageFinished(activity, false);

        AlertDialog dialog = Screen.alert();
        assertEquals("Устройство не поддерживает MediaSource.", shadowOf(dialog).getMessage());
        // Before MediaSource is confirmed, no loading dialog is shown; this alert is the only
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());
        dialog.dismiss();
        Screen.idle();
        // The activity finishes only once the alert is dismissed, not when it appears.
        assertTrue(activity.isFinishing());
    }
}
