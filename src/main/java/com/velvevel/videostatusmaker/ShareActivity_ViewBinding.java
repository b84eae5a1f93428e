/*
 * Connects the views of the share screen layout to the fields of a ShareActivity and later clears
 * them. The constructor looks up each view id in the given source view and stores it, cast to its
 * type, in the matching field of the target. unbind nulls the same eight fields and drops the
 * target, so it can succeed only once for each binding.
 */
package com.velvevel.videostatusmaker;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvevel.videostatusmaker.Exomedia.ui.widget.VideoView;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Each lookup is required: findRequiredViewAsType fails with an error that names the quoted
   * field if the id is absent or the view has another type.
   */
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.mAdView, "field 'mAdView'", RelativeLayout.class);
    target.btnMyVideo = Utils.findRequiredViewAsType(source, R.id.btnMyVideo, "field 'btnMyVideo'", AppCompatButton.class);
    target.imgHome = Utils.findRequiredViewAsType(source, R.id.imgHome, "field 'imgHome'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.mVideoView, "field 'mVideoView'", VideoView.class);
    target.imgWhatsapp = Utils.findRequiredViewAsType(source, R.id.imgWhatsapp, "field 'imgWhatsapp'", ImageView.class);
    target.imgFacebook = Utils.findRequiredViewAsType(source, R.id.imgFacebook, "field 'imgFacebook'", ImageView.class);
    target.imgInsta = Utils.findRequiredViewAsType(source, R.id.imgInsta, "field 'imgInsta'", ImageView.class);
    target.imgMore = Utils.findRequiredViewAsType(source, R.id.imgMore, "field 'imgMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // Because the target reference is cleared first, a second unbind call throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdView = null;
    target.btnMyVideo = null;
    target.imgHome = null;
    target.mVideoView = null;
    target.imgWhatsapp = null;
    target.imgFacebook = null;
    target.imgInsta = null;
    target.imgMore = null;
  }
}
