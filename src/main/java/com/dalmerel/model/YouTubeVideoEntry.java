/*
 * Holds one video entry's id, title, thumbnail, duration and upload date.
 */
package com.dalmerel.model;

import android.graphics.drawable.Drawable;

public class YouTubeVideoEntry extends BaseModel {
	public String vID;
	public String vTitle;
	public Drawable thumbnail;
	public int duration;
	public String updaloadedDate;
}
