/*
 * Callbacks that report stream connection state, buffering changes, low buffer, errors and whether
 * media source playback is supported.
 */
package cj.roadcams.interfaces;

public interface IWebAppCallback {
	void onConnectionStarted();
	void onConnectionEstablished();
	void onConnectionClosed();
	void onBufferingStart();
	void onBufferingStop();
	void onLowBuffer();
	void onError (String errorMessage);
	void onMediaSourceSupported (boolean isSupported);
}
