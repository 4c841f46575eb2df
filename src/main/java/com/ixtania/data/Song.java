/*
 * Holds one track's id, album, name, year, thumbnail URL and stream URL as public fields, with a
 * getter for each; getContentId returns Id.
 */
package com.ixtania.data;

public class Song {

	public String Id;
	public String AlbumName;
	public String TrackName;
	public int SongYear;
	public String ThumbImageUrl;
	public String SongUrl;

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
		return SongYear;
	}

	public String getThumbImageUrl() {
		return ThumbImageUrl;
	}

	public String getSongUrl() {
		return SongUrl;
	}
}
