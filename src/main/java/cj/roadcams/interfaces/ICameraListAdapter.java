package cj.roadcams.interfaces;

import cj.roadcams.objects.CameraItem;

public abstract class ICameraListAdapter {
	/**
	 * onCheck is asked by camera id, while onAdd and onRemove receive the item itself.
	 */
	public interface FavouriteCallback {
		boolean onCheck (int id);
		void onAdd (CameraItem cameraItem);
		void onRemove (CameraItem cameraItem);
	}
}
