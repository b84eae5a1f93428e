/*
 * Shows gallery images as square cells a third of the screen wide, each a bitmap that Glide loads
 * from the item's path, with a default icon as placeholder and on error. onCreateViewHolder
 * inflates the caller-given layout through createHolder, whose holder sizes its views from
 * itemSize. onBindViewHolder casts and hands off to bindHolder. A tap on the cell passes the Album
 * object itself, not its position, to the image click listener when one is set.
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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvevel.videostatusmaker.R;
import com.velvevel.videostatusmaker.gallery.listener.ImageClickListener;
import com.velvevel.videostatusmaker.gallery.model.Album;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
	/**
	 * The caller's list is held directly, so refresh must follow any change the caller makes to
	 * it.
	 */
	ArrayList<Album> images = new ArrayList<>();
	int layoutRes = 0, itemSize = 0;
	Context context;
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics;
	}
	
	ImageClickListener listener;
	
	public ImageAdapter(Context context, int layoutResourceId, ArrayList<Album> images) {
		this.layoutRes = layoutResourceId;
		this.context = context;
		this.images = images;
		// Computed once here, before any holder exists, because each holder reads it when created.
		// The context must be an Activity for the cast, and a 1080 px screen gives 360.
		itemSize = getDisplayMetrics((Activity) context).widthPixels / 3;
	}
	
	@Override
	public int getItemCount() {
		return images.size();
	}
	
	public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		
		return new ImageViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		bindHolder((ImageViewHolder) holder, position);
	}
	
	public void bindHolder(ImageViewHolder holder, final int position) {
		final Album album = images.get(position);
		
		RequestOptions requestOptions = new RequestOptions();
		requestOptions.placeholder(R.drawable.piclist_icon_default);
		requestOptions.error(R.drawable.piclist_icon_default);
		
		Glide.with(context)
				.asBitmap()
				.load(album.getPath())
				.apply(requestOptions)
				.into(holder.image);
		
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onImageClick(album);
				}
			}
		});
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}
	
	public void setOnImageClickListener(ImageClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	public class ImageViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The layout must hold imageItem, click and layoutRoot, with layoutRoot a RelativeLayout.
		 */
		ImageView image, clickOverlay;
		RelativeLayout root;
		ImageViewHolder(View view) {
			super(view);
			this.image = view.findViewById(R.id.imageItem);
			clickOverlay = view.findViewById(R.id.click);
			root = view.findViewById(R.id.layoutRoot);
			
			// Square cells, a third of the screen width
			root.getLayoutParams().height = itemSize;
			image.getLayoutParams().width = itemSize;
			image.getLayoutParams().height = itemSize;
			clickOverlay.getLayoutParams().width = itemSize;
			clickOverlay.getLayoutParams().height = itemSize;
		}
	}
}
