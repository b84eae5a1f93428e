/*
 * Fills ChoosePhotoActivity's annotated view fields from a view tree, and clears them on unbind.
 * The constructor looks up each id, checks its type, and assigns it to the matching field of the
 * target. unbind must run at most once, and only after binding.
 */
package com.velvevel.videostatusmaker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChoosePhotoActivity_ViewBinding implements Unbinder {
  private ChoosePhotoActivity target;

  /**
   * The field description string in each lookup is what names the field if that view is missing or
   * has the wrong type.
   */
  public ChoosePhotoActivity_ViewBinding(ChoosePhotoActivity target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.mAdView, "field 'mAdView'", RelativeLayout.class);
    target.gridViewAlbum = Utils.findRequiredViewAsType(source, R.id.gridViewAlbum, "field 'gridViewAlbum'", RecyclerView.class);
    target.gridViewListAlbum = Utils.findRequiredViewAsType(source, R.id.gridViewListAlbum, "field 'gridViewListAlbum'", RecyclerView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.imgDone, "field 'imgDone'", ImageView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.layoutListItemSelect = Utils.findRequiredViewAsType(source, R.id.layoutListItemSelect, "field 'layoutListItemSelect'", LinearLayout.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    ChoosePhotoActivity target = this.target;
    // A second unbind throws instead of failing silently, because the target reference is dropped
    // on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null leaves the activity holding none of the bound views.
    target.mAdView = null;
    target.gridViewAlbum = null;
    target.gridViewListAlbum = null;
    target.txtTitle = null;
    target.imgDone = null;
    target.imgBack = null;
    target.layoutListItemSelect = null;
    target.horizontalScrollView = null;
  }
}
