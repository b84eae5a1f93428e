/*
 * Lists songs with title, artist, formatted duration and artwork that Glide loads from each song's
 * URI, and lets the user narrow the list by text. The constructor keeps the caller's list as the
 * shown list and copies it into allSongs. filter empties the shown list and refills it from that
 * copy, so both the adapter and the caller see the filtered contents. Taps on the card go to the
 * preview listener and taps on the use button go to the use listener, each with the bound position
 * and the tapped view.
 */
package com.velvevel.videostatusmaker.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvevel.videostatusmaker.Data.SongData;
import com.velvevel.videostatusmaker.R;
import com.velvevel.videostatusmaker.Utils.Function;

import java.util.ArrayList;
import java.util.Locale;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * songs is what the RecyclerView shows and is rewritten by filter. allSongs is fixed at
	 * construction, so entries added to the caller's list afterwards do not survive the next
	 * filter.
	 */
	private ArrayList<SongData> songs, allSongs;
	private Activity activity;
	private OnPreviewClickListener previewListener;
	private OnUseClickListener useListener;
	
	public SongAdapter(Activity activity, ArrayList<SongData> songs) {
		this.activity = activity;
		this.songs = songs;
		
		allSongs = new ArrayList<>();
		allSongs.addAll(songs);
	}
	
	private RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.row_song_list, viewGroup, false);
		return new SongViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return songs.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		SongData data = songs.get(position);
		final SongViewHolder holder = (SongViewHolder) viewHolder;
		holder.titleText.setText(data.getSongTitle());
		holder.artistText.setText(data.getSongArtist());
		holder.durationText.setText(Function.formatDuration(data.getSongDuration()));
		
		Glide.with(activity)
				.load(data.getSongUri())
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						Log.w("GlideLoad", "onResourceReady() *********");
						// Returning false lets Glide go on to put the drawable into the ImageView
						// itself.
						return false;
					}
					
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						Function.logDebug("GlideLoad", "onLoadFailed() " +e.getMessage());
						// Returning false below means Glide still handles the failure on the
						// target, and the icon is set as background, under whatever the ImageView
						// draws.
						holder.thumbnail.setBackgroundResource(R.drawable.icon);
						return false;
					}
				})
				.into(holder.thumbnail);
		
		holder.cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				previewListener.onPreviewClick(position, view);
			}
		});
		
		holder.useButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				useListener.onUseClick(position, view);
			}
		});
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, LayoutInflater.from(viewGroup.getContext()));
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}
	
	public void setOnPreviewClickListener(OnPreviewClickListener listener) {
		this.previewListener = listener;
	}
	
	public void setOnUseClickListener(OnUseClickListener listener) {
		this.useListener = listener;
	}
	
	/**
	 * Matching is a case-insensitive substring test on title or artist using the default locale.
	 * "rain" keeps a song titled "Purple Rain" and one by artist "Rainmakers", and an empty string
	 * restores every song from allSongs.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		songs.clear();
		if (charText.length() == 0) {
			songs.addAll(allSongs);
		} else {
			for (SongData song : allSongs) {
				if (song.getSongTitle().toLowerCase(Locale.getDefault()).contains(charText) || song.getSongArtist().toLowerCase(Locale.getDefault()).contains(charText)) {
					songs.add(song);
				}
			}
		}
		// A full refresh is needed because rows may vanish or reappear anywhere in the list.
		notifyDataSetChanged();
	}
	
	public interface OnPreviewClickListener {
		void onPreviewClick(int position, View view);
	}
	
	public interface OnUseClickListener {
		void onUseClick(int position, View view);
	}
	
	public class SongViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		TextView titleText, artistText, durationText;
		AppCompatTextView useButton;
		CardView cardLayout;
		LottieAnimationView musicAnimation;
		
		SongViewHolder(View view) {
			super(view);
			thumbnail = view.findViewById(R.id.imgSongArt);
			titleText = view.findViewById(R.id.txtSongName);
			artistText = view.findViewById(R.id.txtSongArtist);
			durationText = view.findViewById(R.id.txtSongDuration);
			useButton = view.findViewById(R.id.btnUse);
			cardLayout = view.findViewById(R.id.layoutMain);
			musicAnimation = view.findViewById(R.id.animMusic);
		}
	}
}
