/*
 * Binds gallery albums to rows inflated from a caller-given layout. Each row shows the album name,
 * its count and a cover image that Glide loads from the album's path, with a default icon while
 * loading and on error. onCreateViewHolder delegates to createHolder, and onBindViewHolder casts
 * and delegates to bindHolder. A tap on the row reports the bound position to the album click
 * listener when one is set.
 */
package com.velvevel.videostatusmaker.gallery;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvevel.videostatusmaker.R;
import com.velvevel.videostatusmaker.gallery.listener.AlbumClickListener;
import com.velvevel.videostatusmaker.gallery.model.Album;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter Album
 */
public class AlbumAdapter extends RecyclerView.Adapter {
	
	ArrayList<Album> albums = new ArrayList<>();
	int layoutRes = 0, thumbnailSize = 0, padding = 0;
	Context context;
	
	AlbumClickListener listener;
	
	/**
	 * Reads the metrics of the activity's default display into a new DisplayMetrics.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics;
	}
	
	public AlbumAdapter(Context context, int layoutRes, ArrayList<Album> albums) {
		this.layoutRes = layoutRes;
		this.context = context;
		this.albums = albums;
		// The context must be an Activity, since it is cast to one here. On a 1080 px wide screen,
		// thumbnailSize is 180 and padding 45.
		thumbnailSize = getDisplayMetrics((Activity) context).widthPixels / 6;
		padding = thumbnailSize / 4;
	}
	
	@Override
	public int getItemCount() {
		return albums.size();
	}
	
	public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		
		return new AlbumViewHolder(view);
	}
	
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		bindHolder((AlbumViewHolder) holder, position);
	}
	
	public void bindHolder(AlbumViewHolder holder, final int position) {
		final Album album = albums.get(position);
		
		holder.nameText.setText(album.getName());
		holder.countText.setText(String.valueOf(album.getCount()));
		
		RequestOptions requestOptions = new RequestOptions();
		requestOptions.placeholder(R.drawable.piclist_icon_default);
		requestOptions.error(R.drawable.piclist_icon_default);
		
		Glide.with(context)
				.load(new File(album.getPath()))
				.apply(requestOptions)
				.into(holder.icon);
		
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The position captured at bind time is passed, not the holder's current
					// position.
					listener.onAlbumClick(position);
				}
			}
		});
	}
	
	public void setOnAlbumClickListener(AlbumClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	public class AlbumViewHolder extends RecyclerView.ViewHolder {
		
		TextView nameText, countText;
		ImageView icon;
		LinearLayout root;
		
		AlbumViewHolder(View view) {
			super(view);
			// The layout passed to the constructor must contain these four ids, and layoutRoot
			// must be a LinearLayout.
			nameText = view.findViewById(R.id.name_album);
			countText = view.findViewById(R.id.total_image);
			icon = view.findViewById(R.id.icon_album);
			root = view.findViewById(R.id.layoutRoot);
		}
	}
}
