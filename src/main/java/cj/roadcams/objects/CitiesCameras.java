/*
 * Top-level Gson model holding the JSON array of cities with their cameras.
 */
package cj.roadcams.objects;

import com.google.gson.annotations.SerializedName;

public class CitiesCameras {
	@SerializedName ("citiesCameras")
	public CityItem[] cityItem;
}
