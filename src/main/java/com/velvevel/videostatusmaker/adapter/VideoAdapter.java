/*
 * Feeds a paged grid of video effects, where items arrive one by one or in batches through
 * addVideo and addVideos, each announced with notifyItemInserted. showLoading appends a blank
 * JoData as the last entry and sets loadingShown. That makes getItemViewType report the last
 * position as a loading row, so onCreateViewHolder inflates row_more_data for it. hideLoading
 * clears the flag and removes the last entry. Video rows are sized to half the screen, tinted from
 * the rainbow colour array, and report taps through the click listener by their current adapter
 * position.
 */
package com.velvevel.videostatusmaker.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.R;
import com.velvevel.videostatusmaker.Utils.Function;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * getItemViewType returns only these two values, so the create switch always assigns a holder.
	 */
	private final int TYPE_VIDEO = 0, TYPE_LOADING = 1;
	
	private Activity activity;
	private ArrayList<JoData> videos;
	private OnVideoClickListener listener;
	private LayoutInflater inflater;
	/**
	 * True between showLoading and hideLoading. While true, the list's last entry is the
	 * placeholder, not a real effect.
	 */
	private boolean loadingShown = false;
	
	public VideoAdapter(Activity activity) {
		this.activity = activity;
		
		videos = new ArrayList<>();
		inflater = LayoutInflater.from(activity);
	}
	
	private RecyclerView.ViewHolder createVideoHolder(ViewGroup viewGroup, LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.row_video, viewGroup, false);
		return new VideoViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return videos == null? 0 : videos.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The entry is fetched for every row, including the loading placeholder, though only video
		// rows use it.
		JoData video = videos.get(position);
		
		switch (getItemViewType(position)) {
			case TYPE_VIDEO:
				VideoViewHolder holder = (VideoViewHolder) viewHolder;
				
				// Half the screen width, keeping the effect's aspect ratio
				int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2 - Function.dpToPx(42.0F));
				// Integer math, multiplying before dividing: with a width of 400 and an effect of
				// 720 x 1280, height is 1280 * 400 / 720 = 711.
				int height = video.getEffectHeight() * width / video.getEffectWidth();
				holder.coverCard.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				holder.nameText.setText(video.getEffectName());
				
				Glide.with(activity)
						.load(video.getEffectThumb())
						.thumbnail(0.7F)
						.apply(new RequestOptions().override(width, height))
						.into(holder.thumbnail);
				
				int[] rainbowArray = activity.getResources().getIntArray(R.array.rainbow);
				// Colours cycle by position: with a five-colour array, position 7 takes index 2.
				holder.card.setCardBackgroundColor(rainbowArray[position % rainbowArray.length]);
				
				break;
				
			case TYPE_LOADING:
				Log.w("LoadingView", "********************************************");
				break;
		}
	}
	
	public void addVideo(JoData video) {
		videos.add(video);
		notifyItemInserted(videos.size() - 1);
	}
	
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
		this.listener = onVideoClickListener;
	}
	
	/**
	 * Each item goes through addVideo, so each one gets its own notifyItemInserted call with its new
	 * index.
	 */
	public void addVideos(ArrayList<JoData> newVideos) {
		for (JoData video: newVideos) {
			addVideo(video);
		}
	}
	
	// While loading is shown, the last item is the loading row
	@Override
	public int getItemViewType(int position) {
		return position != videos.size()-1 || !loadingShown ? TYPE_VIDEO : TYPE_LOADING;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case TYPE_VIDEO:
				holder = createVideoHolder(parent, inflater);
				break;
			case TYPE_LOADING:
				View view = inflater.inflate(R.layout.row_more_data, parent, false);
				holder = new LoadingViewHolder(view);
				break;
		}
		return holder;
	}
	
	public void showLoading () {
		loadingShown = true;
		// The placeholder goes through addVideo so the RecyclerView is told of the new last row.
		addVideo(new JoData());
	}
	
	public void hideLoading () {
		loadingShown = false;
		// Clearing the flag before the removal keeps the new last entry, a real effect, from being
		// typed as a loading row.
		int position = videos.size()-1;
		if (getVideo(position) != null) {
			videos.remove(position);
			notifyItemRemoved(position);
		}
	}
	
	public JoData getVideo(int position) {
		return videos.get(position);
	}
	
	public class VideoViewHolder extends RecyclerView.ViewHolder {
		
		private ImageView thumbnail;
		private CardView card, coverCard;
		private TextView nameText;
		
		VideoViewHolder(View view) {
			super(view);
			thumbnail = view.findViewById(R.id.ivImageView);
			card = view.findViewById(R.id.mainCardView);
			coverCard = view.findViewById(R.id.coverCardView);
			nameText = view.findViewById(R.id.txtEffectName);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at click time, so it stays correct after rows were
					// inserted above or the placeholder was removed.
					listener.onVideoClick(getAdapterPosition());
				}
			});
		}
	}
	
	public class LoadingViewHolder extends RecyclerView.ViewHolder {
		LoadingViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	public interface OnVideoClickListener {
		void onVideoClick(int position);
	}
}
