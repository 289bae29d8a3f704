package cj.roadcams;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cj.roadcams.site.CameraSite;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity under Robolectric against the camera site's stand-in (stubs/site).
 * Robolectric's WebView runs no page, so this plays the page's part and no more: it reports that
 * the page has finished and answers the app's question through the "Android" bridge. It then waits
 * for the load and prints what the screen shows. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /** The site's stand-in, started once for the JVM: Const reads "roadcams.site" once. */
    public static final HttpServer SITE = startSite();

    private static HttpServer startSite() {
        try {
            HttpServer server = CameraSite.start(CameraSite.DATA);
            System.setProperty("roadcams.site", "http://127.0.0.1:" + server.getAddress().getPort());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void start() {
        System.out.println(describe(loaded().get()));
    }

    /** Starts MainActivity, plays the page that supports MediaSource, and waits for the load. */
    public static ActivityController<MainActivity> loaded() {
        ActivityController<MainActivity> controller = launch();
        pageFinished(controller.get(), true);
        awaitLoad(controller.get());
        return controller;
    }

    /** Starts MainActivity as the launcher does. */
    public static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The page has loaded, and answers whether MediaSource is supported. */
    public static void pageFinished(MainActivity activity, boolean mediaSourceSupported) {
        WebView webView = activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/web_player/index.html");
        if (!"javascript:Android.onMediaSourceSupported(isMediaSourceSupported());".equals(shadowOf(webView).getLastLoadedUrl())) {
            throw new IllegalStateException("The app did not ask the page about MediaSource");
        }
        fromPage(() -> bridge(activity).onMediaSourceSupported(mediaSourceSupported));
    }

    public static WebAppInterface bridge(MainActivity activity) {
        return (WebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    /**
     * Runs a call of the page on a thread of its own, as the WebView's bridge does, then lets the
     * UI catch up. What the call throws there would crash the app, so it fails here.
     */
    public static void fromPage(Runnable call) {
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(call);
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("The page's call failed", failure[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the loading dialog of this activity has been dismissed. */
    public static void awaitLoad(MainActivity activity) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity && !dialog.isShowing()) {
                    return;
                }
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("The data did not load in 10 s");
    }

    public static String describe(MainActivity activity) {
        StringBuilder screen = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            screen.append("Dialog: ").append(shadow.getTitle()).append(": ").append(shadow.getMessage()).append('\n');
        }
        ListView list = activity.findViewById(R.id.lvCityList);
        if (list != null) {
            for (String row : rows(list)) {
                screen.append(row).append('\n');
            }
        }
        return screen.toString();
    }

    /** Each row of a list as it shows: "[image] text" for each image and text view, in layout order. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(describeView(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String describeView(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        if (view instanceof ImageView) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            return "[" + view.getResources().getResourceEntryName(id) + "] ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(describeView(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
