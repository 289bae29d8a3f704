/*
 * Gson maps one camera's JSON record onto these public fields, while the favourite flag is read
 * and changed only through its accessors.
 */
package cj.roadcams.objects;

import com.google.gson.annotations.SerializedName;

public class CameraItem {
	@SerializedName ("id")
	public int id;
	@SerializedName ("title")
	public String title;
	@SerializedName ("address")
	public String address;
	@SerializedName ("coordinates")
	public double[] coordinates;
	@SerializedName ("sldp")
	public String sldpUrl;
	@SerializedName ("archive_depth")
	public int archiveDepth;
	@SerializedName ("archive_stream_id")
	public int archiveStreamId;
	@SerializedName ("city")
	public String cityName;
	/**
	 * Gson matches this field by its own name because it has no serialized name; it starts false
	 * until setFavourite changes it.
	 */
	private boolean isFavourite = false;

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean favourite) {
		isFavourite = favourite;
	}
}
