package com.velvevel.videostatusmaker;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SongActivity_ViewBinding implements Unbinder {
  private SongActivity target;

  /**
   * Fills the view fields of SongActivity. Each lookup throws if the id is missing from the layout
   * or the view has another type.
   */
  public SongActivity_ViewBinding(SongActivity target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.mAdView, "field 'mAdView'", RelativeLayout.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.listSong = Utils.findRequiredViewAsType(source, R.id.listSong, "field 'listSong'", RecyclerView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layoutData, "field 'layoutData'", LinearLayout.class);
    target.txtNoSong = Utils.findRequiredViewAsType(source, R.id.txtNoSong, "field 'txtNoSong'", TextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws "Bindings already cleared". The target is nulled first, then each
    // bound field.
    SongActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdView = null;
    target.imgBack = null;
    target.listSong = null;
    target.layoutData = null;
    target.txtNoSong = null;
    target.searchView = null;
  }
}
