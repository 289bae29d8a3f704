/*
 * Lets a host learn when a fragment has created its view.
 */
package cj.roadcams.interfaces;

import android.app.Fragment;

public interface IFragmentCallback {
	void onFragmentViewCreated (Fragment fragment);
}
