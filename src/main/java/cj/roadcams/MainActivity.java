/*
 * Runs the app's single screen: a local web page inside a WebView plays camera streams, and two
 * list fragments let the user pick a city and then a camera. Startup is chained. onCreate loads
 * the page, the page-load finish asks the page whether MediaSource is supported, and only a
 * positive answer runs initApp. initApp fetches tokens and the city/camera JSON on a worker
 * thread, then shows the city list. Tapping a camera sizes the WebView and starts playback through
 * the JavaScript bridge, and the bridge's connection and buffering callbacks then switch between
 * player, overlay and list views.
 */
package cj.roadcams;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cj.roadcams.adapters.CameraListAdapter;
import cj.roadcams.adapters.CityListAdapter;
import cj.roadcams.fragments.CameraListFragment;
import cj.roadcams.fragments.CityListFragment;
import cj.roadcams.interfaces.ICameraListAdapter;
import cj.roadcams.interfaces.IFragmentCallback;
import cj.roadcams.interfaces.IWebAppCallback;
import cj.roadcams.objects.CameraItem;
import cj.roadcams.objects.CitiesCameras;
import cj.roadcams.objects.CityItem;

import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serves as the fragment callback for both lists and as the web player's bridge callback, so list
 * view creation and player events all come back to this activity.
 */
public class MainActivity extends AppCompatActivity implements IFragmentCallback, IWebAppCallback {

    private final String TAG = "MainActivity";

    /**
     * Time of the last back press that showed a warning toast. It is static, so every instance of
     * this activity in the process shares it and it outlives recreation of the activity.
     */
    private static long backPressedTime;

    /**
     * Root, overlay and spinner are resized alongside the WebView, so the buffering overlay covers
     * the player area.
     */
    private RelativeLayout rootLayout;
    private RelativeLayout progressBarBackground;
    private ProgressBar progressBar;

    private WebView webView;
    /**
     * Bridge object exposed to page JavaScript under the name Android. It receives the video URL
     * and view size before playback and holds this activity as its callback.
     */
    private WebAppInterface webAppInterface;
    /**
     * Parsed reply from loadData, written on the initApp worker thread and later read by list
     * clicks on the UI thread; it stays null until a load completes.
     */
    private CitiesCameras citiesCameras;

    private CityListFragment cityListFragment;
    private CameraListFragment cameraListFragment;
    private CityListAdapter cityListAdapter;
    private CameraListAdapter cameraListAdapter;
    private ProgressDialog connectProgressDialog;
    /**
     * True from onConnectionEstablished until stop() runs. It decides whether back presses and
     * rotations act on the player or on the lists.
     */
    private boolean isPlayerActivated = false;

    /**
     * Stream URL of the last tapped camera, kept so a rotation can restart the same stream.
     */
    private String playingUrl;

    /**
     * Opened in onCreate under the name favourite. It holds the F_ plus camera id booleans and
     * also the disclaimer_shown1 flag.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;


    /**
     * Registers the bridge as window.Android, routes page-load completion to the MediaSource check
     * and loads the bundled player page from assets. initApp is reached only through this page's
     * answer, so this setup has to come first.
     */
    private void initWebView() {
        webView = findViewById(R.id.webView);

        webAppInterface = new WebAppInterface(getApplicationContext());
        webAppInterface.setWebAppCallback(this);
        // The name Android must match the object the page script calls, as in the
        // Android.onMediaSourceSupported call built by checkMediaSourceSupported.
        webView.addJavascriptInterface(webAppInterface, "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null) {
                    if (consoleMessage.message().toLowerCase().contains("error")) {

                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "webViewClient.onPageFinished url = " + url);
                // Every finished load runs the capability check, so a second page load would run
                // the check again and, on a positive answer, initApp again.
                checkMediaSourceSupported();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView on the local player page; an attempted
                // navigation only calls setHostReflected(true) on the bridge.
                webAppInterface.setHostReflected(true);
                return true;
            }
        });
        // Transparent background, so the layout behind the WebView shows through until the player
        // draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/web_player/index.html");
    }

    /**
     * Creates fragments, adapters and dialogs, then loads and prepares data on a new thread,
     * posting each UI step with runOnUiThread. On success the city list fragment replaces
     * content_frame. A null or empty city array, or any exception, ends in an error dialog that
     * finishes the activity when dismissed or confirmed.
     */
    private void initApp() {
        cityListFragment = new CityListFragment();
        // Both fragments report view creation to onFragmentViewCreated, which is where their
        // ListViews get adapters and click handlers.
        cityListFragment.setFragmentCallback(this);
        cameraListFragment = new CameraListFragment();
        cameraListFragment.setFragmentCallback(this);

        cityListAdapter = new CityListAdapter(this);

        // Init CameraListAdapter with add & remove favourite logic..
        cameraListAdapter = new CameraListAdapter(this);
        // The adapter calls back here for favourite taps. Every write uses the key F_ plus the
        // camera id, the same key that onCheck and checkFavourite read.
        cameraListAdapter.registerCallback(new ICameraListAdapter.FavouriteCallback() {
            @Override
            public void onAdd(CameraItem cameraItem) {
                // Flips the in-memory flag, stores true under the camera's key and redraws the
                // list so the star changes at once.
                cameraItem.setFavourite(!cameraItem.isFavourite());
                sharedPreferencesEditor.putBoolean("F_" + cameraItem.id, true);
                sharedPreferencesEditor.apply();
                cameraListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRemove(final CameraItem cameraItem) {
                // Removal is confirmed first. Only the positive button flips the flag and stores
                // false, and touching outside the dialog does not close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(Const.FAVOURITE_TITLE);
                builder.setMessage(R.string.favourite_remove_confirm);
                builder.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraItem.setFavourite(!cameraItem.isFavourite());
                        sharedPreferencesEditor.putBoolean("F_" + cameraItem.id, false);
                        sharedPreferencesEditor.apply();
                        cameraListAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

            @Override
            public boolean onCheck(int id) {
                // A missing key reads as false, so a camera counts as a favourite only after it
                // has been added.
                return sharedPreferences.getBoolean("F_" + id, false);
            }
        });

        // Local to this load. It is hidden while the disclaimer shows and dismissed on every path
        // the worker thread takes.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Загрузка данных. Пожалуйста, ждите...");

        // Shown when a camera is tapped and when a rotation restarts playback. It cannot be
        // cancelled by the user, so only onConnectionEstablished or onError dismiss it.
        connectProgressDialog = new ProgressDialog(this);
        connectProgressDialog.setMessage("Подключение к источнику. Пожалуйста, ждите...");
        connectProgressDialog.setCanceledOnTouchOutside(false);
        connectProgressDialog.setCancelable(false);


        rootLayout = findViewById(R.id.rootLayout);
        progressBarBackground = findViewById(R.id.progressBarBackground);
        progressBar = findViewById(R.id.progressBar);

        // Network work runs off the main thread. Adapters are filled here, and the fragment
        // transaction is posted to the UI thread once filling is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });

                try {
                    try {
                        // On an SSL handshake failure, the default HTTPS socket factory is rebuilt
                        // from the system trust store and the load is tried once more; a second
                        // failure goes to the outer catch.
                        loadData();
                    } catch (SSLHandshakeException sslHandshakeException) {
                        sslHandshakeException.printStackTrace();

                        sslTrustSystemCertificates();

                        loadData();
                    }

                    // The city adapter is cleared before it is refilled, so a repeated initApp
                    // does not duplicate rows.
                    cityListAdapter.clear();
                    if (citiesCameras.cityItem != null) {
                        if (citiesCameras.cityItem.length > 0) {
                            // The disclaimer flag is written only from the positive button, so a
                            // disclaimer closed any other way appears again on the next start.
                            if (!sharedPreferences.getBoolean("disclaimer_shown1", false)) {
                                // Show disclaimer
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses hide instead of dismiss, which keeps the dialog for
                                        // the dismiss that ends the success path.
                                        progressDialog.hide();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle("Внимание");
                                        builder.setMessage(R.string.disclaimer_text);
                                        builder.setPositiveButton("ПОНЯТНО", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sharedPreferencesEditor.putBoolean("disclaimer_shown1", true);
                                                sharedPreferencesEditor.apply();
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.show();
                                    }
                                });
                            }

                            // The favourites pseudo-city is added before the city array is sorted
                            // and is not part of that array, so it stays first; clicks recognise
                            // it by Const.FAVOURITE_TITLE.
                            CityItem favItem = new CityItem();
                            favItem.title = Const.FAVOURITE_TITLE;
                            favItem.drawableName = "favstar_on";
                            cityListAdapter.add(favItem);
                            // Only the parsed array is sorted, with CityListComparator; cities are
                            // then added to the adapter in that order.
                            Arrays.sort(citiesCameras.cityItem, new CityListComparator());

                            for (CityItem cityItem : citiesCameras.cityItem) {
                                // Lower-cased titles are checked against word stems to choose a
                                // bundled drawable. The first matching stem wins, and a city that
                                // matches none keeps its parsed drawableName.
                                String cityItemTitle = cityItem.title.trim().toLowerCase();
                                if (cityItemTitle.contains("кемеров")) {
                                    cityItem.drawableName = "kemerovo";
                                } else if (cityItemTitle.contains("новокузнецк")) {
                                    cityItem.drawableName = "novokuznetsk";
                                } else if (cityItemTitle.contains("юрг")) {
                                    cityItem.drawableName = "yurga";
                                } else if (cityItemTitle.contains("белов")) {
                                    cityItem.drawableName = "belovo";
                                } else if (cityItemTitle.contains("киселевск") || cityItemTitle.contains("киселёвск")) {
                                    cityItem.drawableName = "kiselyovsk";
                                } else if (cityItemTitle.contains("прокопьевск")) {
                                    cityItem.drawableName = "prokopyevsk";
                                } else if (cityItemTitle.contains("ленинск-кузнецк")) {
                                    cityItem.drawableName = "leninsk";
                                }
                                cityListAdapter.add(cityItem);

                                if (cityItem.cameraItem != null) {
                                    for (final CameraItem cameraItem : cityItem.cameraItem) {
                                        // The favourite flag is reset first and then set only from
                                        // preferences, so any parsed value is overwritten.
                                        cameraItem.setFavourite(false);
                                        if (checkFavourite(cameraItem.id)) {
                                            cameraItem.setFavourite(true);
                                        }

                                        // Remove the city prefix if required
                                        String cityTitleFiltered = cityItem.title.trim().toLowerCase().concat(", ");
                                        // Example: city City and camera City, Main St give the
                                        // prefix city, of length 6, and the camera title becomes
                                        // Main St. The comparison ignores case, but the cut keeps
                                        // the camera title's own casing.
                                        if (cameraItem.title.toLowerCase().startsWith(cityTitleFiltered)) {
                                            int remLen = cityTitleFiltered.length();
                                            if (remLen > 0) {
                                                cameraItem.title = cameraItem.title.substring(remLen);
                                            }
                                        }
                                    }
                                }
                            }

                            // By the time this transaction runs, the city adapter already holds
                            // every city.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getFragmentManager().beginTransaction().replace(R.id.content_frame, cityListFragment).commit();
                                }
                            });
                        } else {
                            // An empty city array is handled the same way as a failed load.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("Ошибка");
                                    builder.setMessage(R.string.data_load_error);
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            });
                        }
                    } else {
                        // A null city array, as when the JSON lacks that field, takes the same
                        // error path.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("Ошибка");
                                builder.setMessage(R.string.data_load_error);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                            }
                        });
                    }

                    // Closes the loading dialog once either branch has been posted without
                    // throwing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including the token errors thrown by loadData, shows its
                    // message, and the dialog's only button finishes the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Ошибка");
                            builder.setMessage(e.getMessage());
                            builder.setPositiveButton("ЗАКРЫТЬ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the page's isMediaSourceSupported() and hands the result to the Android bridge object.
     * The answer arrives later through the bridge, not as a return value here.
     */
    public void checkMediaSourceSupported() {
        webView.loadUrl("javascript:Android.onMediaSourceSupported(isMediaSourceSupported());");
    }

    // Method returns TRUE if given id added to favourite list
    private Boolean checkFavourite(int id) {
        return sharedPreferences.getBoolean("F_" + id, false);
    }

    /**
     * Builds a TLS context whose trust managers come from the default algorithm initialised with a
     * null KeyStore, which selects the platform's default trusted certificates. That context then
     * becomes the default socket factory for every later HttpsURLConnection in the process. Errors
     * are only printed, and the previous factory stays in place.
     */
    private void sslTrustSystemCertificates() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes two requests. A GET of the site page supplies a camera token and a CSRF token in its
     * meta tags, and a POST to the AJAX URL carries both tokens as headers. The JSON reply fills
     * citiesCameras. This runs on the worker thread, and every failure is thrown to initApp.
     */
    private void loadData() throws Exception {
        URL url = new URL(Const.SITE_URL);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(false);
        urlConnection.setRequestProperty("User-Agent", Const.USER_AGENT);
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();

        Document doc = Jsoup.parse(urlConnection.getInputStream(), "utf-8", Const.SITE_URL);
        // Meta names are matched without regard to case; if a name appears twice, the later tag's
        // content wins.
        Elements metaTags = doc.getElementsByTag("meta");

        String tokenCamera = null;
        String tokenCsrf = null;
        String tokenServerTimestamp = null;

        if (metaTags != null) {
            for (Element element : metaTags) {
                String name = element.attr("name");
                if (name.equalsIgnoreCase("camera-token")) {
                    tokenCamera = element.attr("content");
                } else if (name.equalsIgnoreCase("csrf-token")) {
                    tokenCsrf = element.attr("content");
                } else if (name.equalsIgnoreCase("server-timestamp")) {
                    tokenServerTimestamp = element.attr("content");
                }
            }
        } else {
            throw new Exception("Meta data error");
        }

        // These messages reach the user as the body of initApp's error dialog.
        if (tokenCamera == null) {
            throw new Exception("camera token error");
        }

        if (tokenCsrf == null) {
            throw new Exception("csrf token error");
        }

        // The second request needs the tokens read above, so the two requests must run in this
        // order.
        url = new URL(Const.SITE_AJAX_URL);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(false);

        urlConnection.setRequestProperty("User-Agent", Const.USER_AGENT);
        urlConnection.setRequestProperty("X-CAMERA-TOKEN", tokenCamera);
        urlConnection.setRequestProperty("X-CSRF-TOKEN", tokenCsrf);
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestMethod("POST");
        urlConnection.connect();

        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Trimmed lines are joined with no separator. JSON does not depend on line breaks
                // between tokens, so the joined text still parses.
                result.append(line.trim());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
            // Closes the reader and disconnects whether reading succeeded or threw, while the
            // rethrow still hands the error to the caller.
            urlConnection.disconnect();
        }

        Log.d(TAG, result.toString());

        // Gson fills CitiesCameras fields by name and leaves any missing field null, which is why
        // initApp checks cityItem for null.
        citiesCameras = new GsonBuilder().create().fromJson(result.toString(), CitiesCameras.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A single editor is kept and reused for every favourite write.
        sharedPreferences = getSharedPreferences("favourite", MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();

        // Only the WebView is prepared here; lists and data wait for the page's MediaSource
        // answer.
        initWebView();
    }

    /**
     * Returns the screen width as a percentage of originalWidth, truncated, for setInitialScale.
     * Example: a 720 px screen with originalWidth 1080 gives 66.67, so 66. An originalWidth of 0
     * divides to Infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    private int getScale(int originalWidth) {
        int viewWidth = getResources().getDisplayMetrics().widthPixels;

        double val = (double) viewWidth / originalWidth;
        val = val * 100d;

        return (int) val;
    }

    /**
     * Gives the bridge, root layout and WebView the given pixel size, and sets the initial zoom so
     * a page of that width fits the screen width. Example: the portrait call passes 1080 by 600;
     * on a 720 px wide screen getScale returns 66, so the page is drawn at 66 percent. The
     * overlay's params are reapplied unchanged here, and showProgressBar sizes them later.
     */
    private void setupPlayer(int actualWidth, int actualHeight) {
        webAppInterface.setViewHeight(actualHeight);
        webAppInterface.setViewWidth(actualWidth);

        webView.setPadding(0, 0, 0, 0);
        webView.setInitialScale(getScale(actualWidth));

        ViewGroup.LayoutParams rootLayoutLP = rootLayout.getLayoutParams();
        ViewGroup.LayoutParams progressBarBkgLP = progressBarBackground.getLayoutParams();
        ViewGroup.LayoutParams webViewLP = webView.getLayoutParams();

        rootLayoutLP.width = actualWidth;
        rootLayoutLP.height = actualHeight;

        webViewLP.height = actualHeight;
        webViewLP.width = actualWidth;

        rootLayout.setLayoutParams(rootLayoutLP);
        progressBarBackground.setLayoutParams(progressBarBkgLP);
        webView.setLayoutParams(webViewLP);
    }

    /**
     * The URL is stored on the bridge before the page's play() is called.
     */
    public void play(String url) {
        webAppInterface.setVideoURL(url);
        webView.loadUrl("javascript:play();");
    }

    /**
     * Clears isPlayerActivated before stopping, so back presses and rotations use list behaviour
     * until a new connection is established.
     */
    public void stop() {
        isPlayerActivated = false;
        webView.loadUrl("javascript:stop();");
    }

    /**
     * Sizes the root and overlay to the WebView's current laid-out size, so the backdrop covers
     * exactly the player area. A WebView that has not been laid out yet reports 0 by 0.
     */
    private void showProgressBar() {
        ViewGroup.LayoutParams rootLayoutLP = rootLayout.getLayoutParams();
        ViewGroup.LayoutParams progressBarBkgLP = progressBarBackground.getLayoutParams();

        int viewWidth = webView.getWidth();
        int viewHeight = webView.getHeight();

        rootLayoutLP.width = viewWidth;
        rootLayoutLP.height = viewHeight;

        progressBarBkgLP.width = viewWidth;
        progressBarBkgLP.height = viewHeight;

        Log.d(TAG, String.format("webView.width = %d", rootLayoutLP.width));
        Log.d(TAG, String.format("webView.height = %d", rootLayoutLP.height));

        rootLayout.setLayoutParams(rootLayoutLP);
        progressBarBackground.setLayoutParams(progressBarBkgLP);

        progressBar.setVisibility(View.VISIBLE);
        progressBarBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Only visibility changes here; the sizes set by showProgressBar stay as they were.
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBarBackground.setVisibility(View.INVISIBLE);
    }

    // ---------------------------------- IFragmentCallback - BEGIN --------------------------------
    @Override
    public void onFragmentViewCreated(Fragment fragment) {
        // Gives the ListView of whichever fragment reported its own adapter and click handler,
        // using the fields that initApp created.
        if (fragment instanceof CityListFragment) {
            final ListView cityListView = cityListFragment.getCityListView();
            cityListView.setAdapter(cityListAdapter);
            cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CityItem cityItem = (CityItem) cityListView.getAdapter().getItem(position);
                    // The favourites pseudo-city is recognised by its title. The adapter then
                    // switches to favourites mode, in which rows offer removal.
                    if (cityItem.title.equals(Const.FAVOURITE_TITLE)) {
                        cameraListAdapter.setFavouriteShow(true);
                    } else {
                        cameraListAdapter.setFavouriteShow(false);
                    }

                    cameraListAdapter.clear();
                    // Favourites are gathered from the in-memory flags of every city and sorted.
                    // An empty result shows a toast, and the city list stays in place.
                    if (cityItem.title.equals(Const.FAVOURITE_TITLE)) {
                        for (CityItem ci : citiesCameras.cityItem) {
                            if (ci.cameraItem != null) {
                                for (CameraItem cameraItem : ci.cameraItem) {
                                    if (cameraItem.isFavourite()) {
                                        cameraListAdapter.add(cameraItem);
                                    }
                                }
                            }
                        }
                        cameraListAdapter.sort(new CameraListComparator());
                        if (cameraListAdapter.getCount() == 0) {
                            Toast.makeText(MainActivity.this, getString(R.string.favourite_list_null), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        // A city whose camera array is null leaves the adapter empty, and the
                        // check below catches that case.
                        if (cityItem.cameraItem != null) {
                            for (int i = 0; i < cityItem.cameraItem.length; i++) {
                                cameraListAdapter.add(cityItem.cameraItem[i]);
                            }
                            cameraListAdapter.sort(new CameraListComparator());
                            if (cameraListAdapter.getCount() == 0) {
                                Toast.makeText(MainActivity.this, getString(R.string.cam_list_null), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    // Execution reaches this point only with a non-empty favourites list or a
                    // regular city. Example: a city with a null camera array has count 0, so the
                    // toast shows and no transaction runs.
                    if (!cityItem.title.equals(Const.FAVOURITE_TITLE) || (cameraListAdapter.getCount() != 0)) {
                        if (cameraListAdapter.getCount() == 0) {
                            Toast.makeText(MainActivity.this, getString(R.string.cam_list_null), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // The transaction goes on the back stack, so a back press returns to the
                        // city list through super.onBackPressed.
                        ft.replace(R.id.content_frame, cameraListFragment).addToBackStack("c");
                        ft.commit();
                    }
                }
            });
        } else if (fragment instanceof CameraListFragment) {
            final ListView cameraListView = cameraListFragment.getCameraListView();
            cameraListView.setAdapter(cameraListAdapter);
            cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CameraItem item = (CameraItem) cameraListView.getAdapter().getItem(position);
                    // The connect dialog stays up until the bridge reports either an established
                    // connection or an error.
                    connectProgressDialog.show();

                    final int iOrientation = getResources().getConfiguration().orientation;
                    // Portrait uses a fixed 1080 by 600 player; landscape uses the full display
                    // size. Any other orientation value keeps the previous size.
                    if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        setupPlayer(1080, 600);
                    } else if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        int viewWidth = getResources().getDisplayMetrics().widthPixels;
                        int viewHeight = getResources().getDisplayMetrics().heightPixels;

                        setupPlayer(viewWidth, viewHeight);
                    }

                    playingUrl = item.sldpUrl;
                    play(playingUrl);
                }
            });
        }
    }
    // ---------------------------------- IFragmentCallback - END ----------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hides the action bar in landscape and shows it in portrait. If a stream is playing, it
        // restarts at the new size: overlay and WebView are hidden, stop() clears
        // isPlayerActivated, the views are resized, playingUrl is replayed, and the connect dialog
        // waits for onConnectionEstablished.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "Orientation changed to landscape");
            getSupportActionBar().hide();

            int viewWidth = getResources().getDisplayMetrics().widthPixels;
            int viewHeight = getResources().getDisplayMetrics().heightPixels;

            Log.d(TAG, String.format("viewWidth = %d", viewWidth));

            if (isPlayerActivated) {
                hideProgressBar();
                // The WebView stays hidden until onConnectionEstablished makes it visible again.
                webView.setVisibility(View.INVISIBLE);

                stop();
                setupPlayer(viewWidth, viewHeight);
                play(playingUrl);
                connectProgressDialog.show();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "Orientation changed to portrait");
            getSupportActionBar().show();

            Log.d(TAG, String.format("viewWidth = %d", getResources().getDisplayMetrics().widthPixels));

            if (isPlayerActivated) {
                hideProgressBar();
                webView.setVisibility(View.INVISIBLE);

                stop();
                setupPlayer(1080, 600);
                play(playingUrl);
                connectProgressDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While playing, a first back press only warns. A second press within
        // Const.BACK_KEY_PRESSED_INTERVAL closes the player and shows the lists without finishing
        // the activity.
        if (isPlayerActivated) {
            if (backPressedTime + Const.BACK_KEY_PRESSED_INTERVAL > System.currentTimeMillis()) {
                isPlayerActivated = false;

                stop();

                webView.setVisibility(View.INVISIBLE);
                progressBarBackground.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, R.string.video_exit_confirm, Toast.LENGTH_SHORT).show();
                backPressedTime = System.currentTimeMillis();
            }
        } else {
            // Both branches share backPressedTime, and closing the player does not reset it.
            // Example: warn at time t, close the player before t plus the interval, then press
            // again on the city list before that same limit, and the activity finishes.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                if (backPressedTime + Const.BACK_KEY_PRESSED_INTERVAL > System.currentTimeMillis()) {
                    finish();
                } else {
                    Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
                    backPressedTime = System.currentTimeMillis();
                }
            } else {
                // With entries on the back stack, the camera list is popped back to the city list.
                super.onBackPressed();
            }
        }
    }

    // ---------------------------------- IWebAppCallback - BEGIN ----------------------------------
    @Override
    public void onMediaSourceSupported(boolean supported) {
        // Bridge callbacks arrive off the main thread, so initApp and the error dialog are posted
        // to the UI thread.
        if (supported) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initApp();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Ошибка");
                    builder.setMessage("Устройство не поддерживает MediaSource.");
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }

    @Override
    public void onConnectionStarted() {

    }

    @Override
    public void onConnectionEstablished() {
        // Swaps the list area for the player and closes the connect dialog on the UI thread, while
        // the flag below is set on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.content_frame).setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                connectProgressDialog.dismiss();
            }
        });

        isPlayerActivated = true;
    }

    @Override
    public void onConnectionClosed() {

    }

    @Override
    public void onError(String errorDescription) {
        // Reverses onConnectionEstablished: hides the player and its overlay and shows the list
        // again. The views and the WebView are touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectProgressDialog.dismiss();

                isPlayerActivated = false;

                stop();

                webView.setVisibility(View.INVISIBLE);
                progressBarBackground.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLowBuffer() {

    }

    @Override
    public void onBufferingStart() {
        // Buffering events from the bridge show and hide the overlay on the UI thread, because
        // views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
            }
        });
    }

    @Override
    public void onBufferingStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
            }
        });
    }
    // ---------------------------------- IWebAppCallback - END ------------------------------------
}
