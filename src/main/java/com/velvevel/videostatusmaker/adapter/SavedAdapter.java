/*
 * Shows saved videos as a grid of cards whose thumbnails Glide decodes as bitmaps from each item's
 * effect output file. RecyclerView calls onCreateViewHolder, which inflates row_saved through
 * createHolder. It then calls onBindViewHolder, which casts to SavedViewHolder and hands off to
 * bindHolder. Each holder keeps its current Glide target so a rebind can cancel the old load, and
 * the card is resized to the decoded bitmap's proportions once it arrives. Taps are passed by
 * position to the listener set through setOnItemClickListener.
 */
package com.velvevel.videostatusmaker.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.R;
import com.velvevel.videostatusmaker.Utils.Function;

import java.io.File;
import java.util.ArrayList;

public class SavedAdapter extends RecyclerView.Adapter
{
	/**
	 * The caller's list itself is held, so refresh must be called after the caller changes it so
	 * that the row count and bindings follow.
	 */
	private ArrayList<JoData> videos;
	private Activity activity;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	
	public SavedAdapter(Activity activity, ArrayList<JoData> videos) {
		this.activity = activity;
		
		this.videos = videos;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getItemCount() {
		return videos.size();
	}
	
	public SavedViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.row_saved, parent, false);
		return new SavedViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((SavedViewHolder) holder, position);
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void bindHolder(final SavedViewHolder holder, final int position) {
		JoData video = videos.get(position);
		
		Uri uri = Uri.fromFile(new File(video.getEffectOutput()));
		// A recycled holder's earlier load is cleared first, so its result cannot land in this row.
		Glide.with(activity).clear(holder.thumbTarget);
		holder.thumbTarget = Glide.with(activity)
		.asBitmap()
		.load(uri)
		.thumbnail(0.6F)
		.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
		.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				Log.w("SavedAdapter", resource.getWidth() + " == "+ resource.getHeight() + "==" + resource);
				// Half the screen width, keeping the bitmap's aspect ratio
				int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2 - Function.dpToPx(18.0F));
				// Height is multiplied before dividing so integer math keeps precision. If
				// dpToPx(18) gives 54 on a 1080 px screen, width is 540 - 54 = 486, and a 720 x
				// 1280 bitmap gives 1280 * 486 / 720 = 864.
				holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, resource.getHeight()*width/resource.getWidth()));
				holder.thumbnail.setImageBitmap(resource);
			}
			
			@Override
			public void onLoadCleared(Drawable placeholder) {
				// The bitmap goes back to Glide, so the row must no longer show it.
				holder.thumbnail.setImageDrawable(placeholder);
			}
			
			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				Log.w("SavedAdapter", "onLoadFailed******************************************");
				// On failure the row is painted black instead of left empty, and the card keeps
				// whatever size it last had.
				holder.thumbnail.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.black));
			}
		});
		
		holder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onItemClick(position);
			}
		});
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	public class SavedViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private CardView card;
		/**
		 * Set by bindHolder and read on the next bind of the same holder.
		 */
		private SimpleTarget<Bitmap> thumbTarget;
		
		public SavedViewHolder(View view) {
			super(view);
			thumbnail = view.findViewById(R.id.imgView);
			card = view.findViewById(R.id.mainCardView);
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
