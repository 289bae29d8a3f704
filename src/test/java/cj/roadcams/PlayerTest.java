/*
 * Plays a camera through the WebView player page, with the tests standing in for the page. After
 * tapping Кемерово and then Ленина, a test calls WebAppInterface callbacks through
 * StartExample.fromPage. fromPage runs each callback on a separate thread, as the real bridge
 * does, then idles the main looper. What the app sends back to the page is read as the last
 * javascript: URL it loaded. What the user sees is read from the visibility of content_frame,
 * webView and progressBarBackground, and from dialogs and toasts.
 */
package cj.roadcams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.AndroidBack.class)
public class PlayerTest {
    private static void tapCamera(MainActivity activity) {
        Screen.tapRow(activity, R.id.lvCityList, "Кемерово");
        Screen.tapRow(activity, R.id.lvCameraList, "Ленина");
    }

    /**
     * Robolectric's WebView shadow records each loadUrl, so the app's calls into the page, such as
     * play() or stop(), appear here as javascript: URLs.
     */
    private static String lastPageCall(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aTappedCameraPlaysAsThePageReports() {
        MainActivity activity = StartExample.loaded().get();
        tapCamera(activity);
        WebAppInterface page = StartExample.bridge(activity);

        Dialog connecting = ShadowDialog.getLatestDialog();
        // Tapping a camera shows a ProgressDialog that stays up until the page reports a
        // connection.
        assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());
        assertEquals("wss://streams.example.net/kem/101", page.getVideoURL());
        // In portrait the bridge reports a view size of 1080 by 600.
        assertEquals(1080, page.getViewWidth());
        assertEquals(600, page.getViewHeight());
        assertEquals("javascript:play();", lastPageCall(activity));

        // The connection callback dismisses the connecting dialog and swaps the lists for the
        // player.
        StartExample.fromPage(page::onConnectionEstablished);
        assertFalse(connecting.isShowing());
        // The lists are hidden as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.content_frame));
        assertEquals(View.VISIBLE, visibility(activity, R.id.webView));

        StartExample.fromPage(page::onBufferingStart);
        // Buffering start and stop toggle the progressBarBackground overlay.
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBarBackground));
        StartExample.fromPage(page::onBufferingStop);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.progressBarBackground));

        StartExample.fromPage(() -> page.onError("Connection error"));
        // A page error stops the player and brings the lists back in place of the WebView.
        assertEquals("javascript:stop();", lastPageCall(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.content_frame));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.webView));
    }

    @Test
    public void backStopsThePlayerThenLeavesTheCityThenClosesTheApp() throws InterruptedException {
        MainActivity activity = StartExample.loaded().get();
        tapCamera(activity);
        StartExample.fromPage(StartExample.bridge(activity)::onConnectionEstablished);

        activity.onBackPressed();
        // While playing, the first Back only shows the video_exit_confirm toast and leaves the
        // player visible.
        assertEquals(activity.getString(R.string.video_exit_confirm), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(activity, R.id.webView));
        activity.onBackPressed();
        // The second Back stops the stream and shows the lists again.
        assertEquals("javascript:stop();", lastPageCall(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.content_frame));

        // The third Back pops the camera list, leaving the city list.
        activity.onBackPressed();
        Screen.idle();
        assertNotNull(activity.findViewById(R.id.lvCityList));

        Thread.sleep(2100); // a press within 2 s of the last confirmation would close the app at once
        activity.onBackPressed();
        // On the city list, Back works as a double press: the first press only toasts
        // exit_confirm, and the second finishes the activity.
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningWhilePlayingRestartsTheStreamAtTheNewSize() {
        ActivityController<MainActivity> controller = StartExample.loaded();
        MainActivity activity = controller.get();
        tapCamera(activity);
        WebAppInterface page = StartExample.bridge(activity);
        StartExample.fromPage(page::onConnectionEstablished);

        RuntimeEnvironment.setQualifiers("+land");
        // The test keeps using the same activity and bridge after this call, so it relies on the
        // activity handling the configuration change itself rather than being recreated.
        controller.configurationChange();
        Screen.idle();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // In landscape the action bar is hidden, the view size matches the full display, play() is
        // sent again and a connecting dialog is up.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(display.widthPixels, page.getViewWidth());
        assertEquals(display.heightPixels, page.getViewHeight());
        assertEquals("javascript:play();", lastPageCall(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The stream must be connected again before turning back to portrait, which restores the
        // action bar and the 1080 width.
        StartExample.fromPage(page::onConnectionEstablished);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        Screen.idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(1080, page.getViewWidth());
    }
}
