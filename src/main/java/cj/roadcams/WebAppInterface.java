/*
 * Bridge between a WebView page and the app: Java code stores the video URL, view size and
 * host-reflected flag through plain setters, and the page reads them through the methods marked
 * @JavascriptInterface, which are the only ones a script can call. Player events raised by the
 * script, such as connection, buffering, error and MediaSource-support events, go to a single
 * registered IWebAppCallback. WebView calls annotated methods on its own background thread, so
 * those callbacks run off the UI thread.
 */
package cj.roadcams;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cj.roadcams.interfaces.IWebAppCallback;

/**
 * API methods for javascript
 */
public class WebAppInterface {
    Context mContext;
    private String TAG = getClass().getName();
    private String videoURL = "";
    /**
     * Sizes that scripts read until setViewHeight and setViewWidth replace them.
     */
    private int viewHeight = 386;
    private int viewWidth = 300;
    private boolean hostReflected = true;
    private IWebAppCallback webAppCallback;

    WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * Write a message to logcat
     * @param message string to write
     */
    @JavascriptInterface
    public void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Show a text on toast
     * @param text string to show
     */
    @JavascriptInterface
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public void setVideoURL(String url) {
        this.videoURL = url;
    }

    public void setHostReflected(boolean hostReflected) {
        this.hostReflected = hostReflected;
    }

    public boolean isHostReflected() {
        return hostReflected;
    }

    /**
     * Script-facing twin of isHostReflected; both read the same field, so the Java side and the
     * page see the same value.
     */
    @JavascriptInterface
    public boolean hostReflected(){
        return hostReflected;
    }

    @JavascriptInterface
    public String getVideoURL() {
        return videoURL;
    }

    @JavascriptInterface
    public int getViewHeight() {
        return viewHeight;
    }

    @JavascriptInterface
    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Each event method below forwards only when a callback is registered; events that arrive
     * before setWebAppCallback are dropped, not queued.
     */
    @JavascriptInterface
    public void onConnectionStarted() {
        if (webAppCallback != null) {
            webAppCallback.onConnectionStarted();
        }
    }

    @JavascriptInterface
    public void onConnectionEstablished() {
        if (webAppCallback != null) {
            webAppCallback.onConnectionEstablished();
        }
    }

    @JavascriptInterface
    public void onError(String message) {
        if (webAppCallback != null) {
            webAppCallback.onError(message);
        }
    }

    @JavascriptInterface
    public void onLowBuffer() {
        if (webAppCallback != null) {
            webAppCallback.onLowBuffer();
        }
    }

    @JavascriptInterface
    public void onConnectionClosed() {
        if (webAppCallback != null) {
            webAppCallback.onConnectionClosed();
        }
    }

    @JavascriptInterface
    public void onBufferingStart() {
        if (webAppCallback != null) {
            webAppCallback.onBufferingStart();
        }
    }

    @JavascriptInterface
    public void onBufferingStop() {
        if (webAppCallback != null) {
            webAppCallback.onBufferingStop();
        }
    }

    @JavascriptInterface
    public void onMediaSourceSupported(boolean isSupported) {
        if (webAppCallback != null) {
            webAppCallback.onMediaSourceSupported(isSupported);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops all forwarding.
     */
    public void setWebAppCallback(IWebAppCallback webAppCallback) {
        this.webAppCallback = webAppCallback;
    }

}
