package cj.roadcams.interfaces;

import cj.roadcams.objects.CameraItem;

public abstract class ICameraListAdapter {
	/**
	 * onCheck is asked by list position, while onAdd and onRemove receive the item itself.
	 */
	public interface FavouriteCallback {
		boolean onCheck (int position);
		void onAdd (CameraItem cameraItem);
		void onRemove (CameraItem cameraItem);
	}
}
