/*
 * Gson model of one city: its name, coordinates and camera list.
 */
package cj.roadcams.objects;

import com.google.gson.annotations.SerializedName;

public class CityItem {
	@SerializedName ("city")
	public String title;
	@SerializedName ("cameras")
	public CameraItem[] cameraItem;
	@SerializedName ("coordinates")
	public double[] coordinates;
	public String drawableName;
}
