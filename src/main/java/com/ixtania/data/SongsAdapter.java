/*
 * Binds a Vector of Song objects to list rows, showing each thumbnail, track name and album in a
 * custom font on alternating row backgrounds. getView compares the row position with
 * DabanggKudi.CurrentSongPosition and reads SongPlayerScreen's static player state to label the
 * current row Now Playing or Paused. Rows are reused through convertView, so each call resets the
 * play icon and label before applying that state.
 */
package com.ixtania.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.juniorbzone.DabanggKudi;
import com.ixtania.juniorbzone.R;
import com.ixtania.juniorbzone.SongPlayerScreen;
import com.ixtania.lazylist.ImageLoader;

import java.util.Vector;

public class SongsAdapter extends BaseAdapter {

	private Activity activity;
	private Vector<Song> data;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	Utility utility;
	DatabaseHelper mdatabasehelper;
	
	Typeface SongFont;

	public SongsAdapter(Activity a, Vector<Song> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		SongFont = Typeface.createFromAsset(activity.getAssets(),
				"fonts/FLORASTD-MEDIUM.OTF");
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Song, so callers must index the vector themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.songdetails, parent, false);

			ImageView imgPlaySong = (ImageView) convertView
					.findViewById(R.id.ximgvwPlaySong);
			ImageView image = (ImageView) convertView.findViewById(R.id.song_thumb_image);
			TextView txt_name = (TextView) convertView.findViewById(R.id.txt_song_name);
			TextView txt_album_name = (TextView) convertView
					.findViewById(R.id.txt_album_name);

			RelativeLayout parentlayout = (RelativeLayout) convertView
					.findViewById(R.id.custom_row_parent);

			final TextView txt_playing = (TextView) convertView
					.findViewById(R.id.xtxt_playing);
			// A recycled row may still show another row's playing state, so the icon and label are
			// reset first.
			imgPlaySong.setImageResource(R.drawable.playing_icon);
			imgPlaySong.setVisibility(View.VISIBLE);
			txt_playing.setVisibility(View.GONE);
			txt_name.setTextColor(Color.parseColor("#FED4D5"));

			// For a null entry, a recycled row keeps its previous image and texts.
			if (data.get(position) != null) {
				imageLoader
						.DisplayImage(data.get(position).getThumbImageUrl(), image);

				txt_name.setText(data.get(position).getTrackName());
				txt_album_name.setText(data.get(position).getAlbumName());
			}
			// Position 0 gets the even background, 1 the odd one, and so on.
			if ((position % 2) == 0) {
				parentlayout.setBackgroundResource(R.drawable.custom_row_even);
			} else {
				parentlayout.setBackgroundResource(R.drawable.custom_row_odd);
			}

			if (SongFont != null) {
				txt_name.setTypeface(SongFont);
				txt_album_name.setTypeface(SongFont);
				txt_playing.setTypeface(SongFont);
			}

			// On the current row, a playing track or a set bFlag shows Now Playing; otherwise it
			// shows Paused unless the song has completed, and with no player the reset state
			// stays.
			if (DabanggKudi.CurrentSongPosition == position) {
				if (SongPlayerScreen.mMediapPlayer!= null) {
					if (SongPlayerScreen.mMediapPlayer.isPlaying()) {
						txt_playing.setVisibility(View.VISIBLE);
						txt_playing.setText("Now Playing");
						txt_playing.setTextColor(Color.parseColor("#F1E342"));
						imgPlaySong.setVisibility(View.GONE);
					} else {
						if (DabanggKudi.bFlag) {
							txt_playing.setVisibility(View.VISIBLE);
							txt_playing.setText("Now Playing");
							txt_playing.setTextColor(Color.parseColor("#F1E342"));
							imgPlaySong.setVisibility(View.GONE);
						} else {
							// When the song has completed, the label keeps the reset state set
							// above: hidden, with the play icon visible.
							if(!SongPlayerScreen.issongCompleted)
							{
							txt_playing.setVisibility(View.VISIBLE);
							txt_playing.setText("Paused...");
							
							imgPlaySong.setVisibility(View.GONE);
							}
							
						}

					}
				}

			} else {
				txt_playing.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			// The row is still returned, possibly only partly bound.
			ex.printStackTrace();
		}
		return convertView;
	}
}
