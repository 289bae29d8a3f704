package cj.roadcams;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import cj.roadcams.site.CameraSite;

import com.sun.net.httpserver.HttpHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;

/** What the tests share: the site, lists, taps and dialogs. */
final class Screen {
    private Screen() {
    }

    /** Points the site's address at another handler; the tests put CameraSite back after. */
    static void site(HttpHandler handler) {
        StartExample.SITE.removeContext("/");
        StartExample.SITE.createContext("/", handler);
    }

    static void realSite() {
        site(new CameraSite(CameraSite.DATA));
    }

    /** A site that answers every request with this status and body. */
    static HttpHandler answer(int status, String body) {
        return exchange -> CameraSite.send(exchange, status, "text/html", body);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int row(ListView list, String text) {
        List<String> rows = StartExample.rows(list);
        int position = 0;
        while (!rows.get(position).contains(text)) {
            position++;
        }
        return position;
    }

    static void tapRow(MainActivity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        int position = row(list, text);
        list.performItemClick(null, position, position);
        idle();
    }

    static void tapStar(MainActivity activity, String text) {
        ListView list = activity.findViewById(R.id.lvCameraList);
        list.getAdapter().getView(row(list, text), null, list).findViewById(R.id.ivItemIcon).performClick();
        idle();
    }

    static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Robolectric's Activity.onBackPressed only finishes the activity. This one runs Android's own,
     * which first pops the fragment back stack, as on a device.
     */
    @Implements(Activity.class)
    public static class AndroidBack extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected void onBackPressed() {
            reflector(ActivityBack.class, activity).onBackPressed();
        }
    }

    @ForType(Activity.class)
    interface ActivityBack {
        @Direct
        void onBackPressed();
    }
}
