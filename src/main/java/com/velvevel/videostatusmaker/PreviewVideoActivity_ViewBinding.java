/*
 * Connects the PreviewVideoActivity fields to the views of a layout tree. It is the binding
 * ButterKnife.bind(activity) finds by its _ViewBinding name. The constructor looks up each id in
 * source and assigns the cast view to the matching field. unbind clears those fields again and may
 * be called only once.
 */
package com.velvevel.videostatusmaker;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvevel.videostatusmaker.Exomedia.ui.widget.VideoView;

import is.arontibo.library.ElasticDownloadView;

public class PreviewVideoActivity_ViewBinding implements Unbinder {
  private PreviewVideoActivity target;

  public PreviewVideoActivity_ViewBinding(PreviewVideoActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the id is missing or the view has a
    // different type.
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layoutProgress, "field 'layoutProgress'", FrameLayout.class);
    target.elasticDownloader = Utils.findRequiredViewAsType(source, R.id.elasticDownloader, "field 'elasticDownloader'", ElasticDownloadView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.mVideoView, "field 'mVideoView'", VideoView.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
    target.layoutRelative = Utils.findRequiredViewAsType(source, R.id.layoutRelative, "field 'layoutRelative'", RelativeLayout.class);
    target.btnCreateVideo = Utils.findRequiredViewAsType(source, R.id.btnCreateVideo, "field 'btnCreateVideo'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    PreviewVideoActivity target = this.target;
    // A second unbind fails here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutProgress = null;
    target.elasticDownloader = null;
    target.mVideoView = null;
    target.imgClose = null;
    target.layoutRelative = null;
    target.btnCreateVideo = null;
  }
}
