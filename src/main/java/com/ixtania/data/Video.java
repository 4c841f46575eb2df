/*
 * Holds one video's fields, which classes in this package fill directly. getSongYear and
 * getSongUrl return VideoYear and VideoUrl.
 */
package com.ixtania.data;

public class Video {


	String ThumbImageUrl;
	String Id;
	String AlbumName;
	String TrackName;
	String VideoUrl;
	int VideoYear;


	public String getContentId() {
		return Id;
	}

	public String getAlbumName() {
		return AlbumName;
	}
	
	public String getTrackName() {
		return TrackName;
	}
	
	public int getSongYear() {
		return VideoYear;
	}
	
	public String getThumbImageUrl() {
		return ThumbImageUrl;
	}
	public String getSongUrl() {
		return VideoUrl;
	}
}
