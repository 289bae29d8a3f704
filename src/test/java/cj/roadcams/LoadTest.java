/*
 * Checks MainActivity's first load of the city list and its error paths against the shared site
 * server. SITE is one static server for the whole JVM. Screen.site swaps its root handler for the
 * failure cases, and each check reads the alert that the app shows.
 */
package cj.roadcams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import cj.roadcams.site.CameraSite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    /**
     * Without this restore, a later test would still hit the stub handler left by
     * loadErrorsShowTheirMessage.
     */
    @After
    public void restoreSite() {
        Screen.realSite();
    }

    @Test
    public void loadsTheCitiesInOrderWithTheirIcons() {
        MainActivity activity = StartExample.loaded().get();

        // The first dialog shown is the loading ProgressDialog, which awaitLoad has already waited
        // to see dismissed.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        // The favourites entry comes first with favstar_on, and a city with no drawable of its own
        // gets city_default.
        assertEquals(List.of("[favstar_on] Избранное", "[kemerovo] Кемерово", "[city_default] Междуреченск",
                "[novokuznetsk] Новокузнецк", "[yurga] Юрга"),
                StartExample.rows(activity.findViewById(R.id.lvCityList)));
    }

    @Test
    public void theDisclaimerShowsOnTheFirstLoadOnly() {
        MainActivity first = StartExample.loaded().get();
        AlertDialog disclaimer = Screen.alert();
        assertEquals(first.getString(R.string.disclaimer_text), shadowOf(disclaimer).getMessage());
        Screen.press(disclaimer, DialogInterface.BUTTON_POSITIVE);

        StartExample.loaded();
        // Each load shows its own ProgressDialog, so these are filtered out; the single remaining
        // dialog is the disclaimer from the first load.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> !(dialog instanceof ProgressDialog)).count());
    }

    @Test
    public void loadErrorsShowTheirMessage() throws Exception {
        // The page carries a csrf-token but no camera-token meta tag, which the app reports as
        // "camera token error".
        Screen.site(Screen.answer(200, "<html><head><meta name=\"csrf-token\" content=\"t\"></head></html>"));
        MainActivity activity = StartExample.loaded().get();
        AlertDialog dialog = Screen.alert();
        assertEquals("camera token error", shadowOf(dialog).getMessage());
        assertEquals("ЗАКРЫТЬ", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Pressing ЗАКРЫТЬ finishes the activity.
        assertTrue(activity.isFinishing());

        Path noCities = Files.createTempFile("cameras", ".json");
        // An empty citiesCameras array counts as a load failure and gives data_load_error.
        Files.writeString(noCities, "{\"citiesCameras\": []}");
        Screen.site(new CameraSite(noCities));
        activity = StartExample.loaded().get();
        dialog = Screen.alert();
        assertEquals(activity.getString(R.string.data_load_error), shadowOf(dialog).getMessage());
        // Dismissing this dialog without pressing a button also finishes the activity.
        dialog.dismiss();
        Screen.idle();
        assertTrue(activity.isFinishing());

        Screen.site(Screen.answer(503, "down"));
        StartExample.loaded();
        // For an HTTP error status, the alert's message includes the status code.
        assertTrue(shadowOf(Screen.alert()).getMessage().toString().contains("503"));
    }
}
