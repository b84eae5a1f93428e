/*
 * Binds ten views from a root view into fields of a VideoEditActivity by resource id, using
 * ButterKnife's required-view lookup; the views include the custom VideoView and a
 * ColorfulRingProgressView. The constructor does all the work, so the layout must contain every id
 * before the binding is created. Unbinding only clears the stored activity reference.
 */
package com.velvevel.videostatusmaker;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.velvevel.videostatusmaker.Exomedia.ui.widget.VideoView;

public class VideoEditActivity_ViewBinding implements Unbinder {
  private VideoEditActivity activity;

  /**
   * Lookups run in source order, and a missing id or a view of another type throws an exception
   * that names the quoted field. That stops the constructor, and the remaining fields stay unset.
   */
  public VideoEditActivity_ViewBinding(VideoEditActivity target, View view) {
    this.activity = target;
    target.mAdView = Utils.findRequiredViewAsType(view, R.id.mAdView, "field 'mAdView'", RelativeLayout.class);
    target.mVideoView = Utils.findRequiredViewAsType(view, R.id.mVideoView, "field 'mVideoView'", VideoView.class);
    target.layoutProgress = Utils.findRequiredViewAsType(view, R.id.layoutProgress, "field 'layoutProgress'", LinearLayout.class);
    target.mProgressView = Utils.findRequiredViewAsType(view, R.id.mProgressView, "field 'mProgressView'", ColorfulRingProgressView.class);
    target.txtProgress = Utils.findRequiredViewAsType(view, R.id.txtProgress, "field 'txtProgress'", TextView.class);
    target.layoutImage = Utils.findRequiredViewAsType(view, R.id.layoutImage, "field 'layoutImage'", LinearLayout.class);
    target.imgBack = Utils.findRequiredViewAsType(view, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.pickSongLayout = Utils.findRequiredViewAsType(view, R.id.pickSongLayout, "field 'pickSongLayout'", LinearLayout.class);
    target.btnExport = Utils.findRequiredViewAsType(view, R.id.btnExport, "field 'btnExport'", AppCompatButton.class);
    target.txtSelectedSong = Utils.findRequiredViewAsType(view, R.id.txtSelectedSong, "field 'txtSelectedSong'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    this.activity = null;
  }

}
