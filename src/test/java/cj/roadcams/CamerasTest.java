package cj.roadcams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * AndroidBack makes onBackPressed pop the fragment back stack, so Back returns from a camera list
 * to the city list instead of only finishing the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.AndroidBack.class)
public class CamerasTest {
    @Test
    public void aCityListsItsCamerasSortedWithoutTheCityPrefix() {
        MainActivity activity = StartExample.loaded().get();
        // tapRow picks the first row whose rendered text contains the given text, then idles the
        // main looper so the camera list fragment is shown.
        Screen.tapRow(activity, R.id.lvCityList, "Кемерово");

        // No camera has been starred yet, so every row carries favstar_off; the expected order is
        // Кузнецкий, Ленина, Советский.
        assertEquals(List.of("[favstar_off] Кузнецкий - Притомский", "[favstar_off] Ленина - Терешковой",
                "[favstar_off] Советский - Кирова"), StartExample.rows(activity.findViewById(R.id.lvCameraList)));

        // idle() runs the pending back-stack pop; only after it is the camera list view gone.
        activity.onBackPressed();
        Screen.idle();
        assertNull(activity.findViewById(R.id.lvCameraList));
        Screen.tapRow(activity, R.id.lvCityList, "Юрга");
        // For Юрга the app only toasts cam_list_null, and the city list is still on screen
        // afterwards.
        assertEquals(activity.getString(R.string.cam_list_null), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.lvCityList));
    }

    @Test
    public void favouritesAreKeptListedWithTheirCityAndRemovedOnConfirmation() {
        MainActivity activity = StartExample.loaded().get();
        Screen.tapRow(activity, R.id.lvCityList, Const.FAVOURITE_TITLE);
        // With nothing starred, tapping the favourites entry only toasts favourite_list_null.
        assertEquals(activity.getString(R.string.favourite_list_null), ShadowToast.getTextOfLatestToast());

        Screen.tapRow(activity, R.id.lvCityList, "Кемерово");
        // tapStar clicks ivItemIcon on a row view freshly built by the adapter's getView, so it
        // relies on getView binding the star's click handler.
        Screen.tapStar(activity, "Ленина");
        assertEquals("[favstar_on] Ленина - Терешковой", StartExample.rows(activity.findViewById(R.id.lvCameraList)).get(1));
        activity.onBackPressed();
        Screen.idle();
        Screen.tapRow(activity, R.id.lvCityList, "Новокузнецк");
        Screen.tapStar(activity, "Бардина");
        SharedPreferences favourites = activity.getSharedPreferences("favourite", 0);
        // Each star sets a true F_<id> flag; the test expects 101 for the Ленина camera and 202
        // for the Бардина one.
        assertTrue(favourites.getBoolean("F_101", false) && favourites.getBoolean("F_202", false));

        MainActivity restarted = StartExample.loaded().get();
        Screen.tapRow(restarted, R.id.lvCityList, Const.FAVOURITE_TITLE);
        // In the favourites list each row starts with its city name before the star icon, in the
        // order asserted here.
        assertEquals(List.of("Новокузнецк [favstar_on] Бардина - Запсибовцев", "Кемерово [favstar_on] Ленина - Терешковой"),
                StartExample.rows(restarted.findViewById(R.id.lvCameraList)));

        Screen.tapStar(restarted, "Бардина");
        // Unstarring from the favourites list asks for confirmation first; the negative button
        // leaves F_202 set.
        Screen.press(Screen.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(favourites.getBoolean("F_202", false));
        Screen.tapStar(restarted, "Бардина");
        AlertDialog confirm = Screen.alert();
        assertEquals("ДА", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        Screen.press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Reading with a default of true means the check passes whether the flag was removed or
        // stored as false.
        assertTrue(!favourites.getBoolean("F_202", true));
        // After removal the row stays in the list, now drawn with favstar_off.
        assertEquals("Новокузнецк [favstar_off] Бардина - Запсибовцев", StartExample.rows(restarted.findViewById(R.id.lvCameraList)).get(0));
    }
}
