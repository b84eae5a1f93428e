/*
 * Wires HomeFragment's seven bound fields to views in the inflated layout by id, and sets them
 * back to null on unbind. The constructor needs every view to be present and of the declared type,
 * and unbind may run only once per binding.
 */
package com.velvevel.videostatusmaker.Fragment;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvevel.videostatusmaker.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * findRequiredViewAsType throws IllegalStateException, naming the field, when an id is missing
   * or its view has another type.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.txtNoVideo = Utils.findRequiredViewAsType(source, R.id.txtNoVideo, "field 'txtNoVideo'", TextView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.mAdView, "field 'mAdView'", RelativeLayout.class);
    target.btnRandom = Utils.findRequiredViewAsType(source, R.id.btnRandom, "field 'btnRandom'", AppCompatButton.class);
    target.btnPopular = Utils.findRequiredViewAsType(source, R.id.btnPopular, "field 'btnPopular'", AppCompatButton.class);
    target.btnNewest = Utils.findRequiredViewAsType(source, R.id.btnNewest, "field 'btnNewest'", AppCompatButton.class);
    target.btnOldest = Utils.findRequiredViewAsType(source, R.id.btnOldest, "field 'btnOldest'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.txtNoVideo = null;
    target.mAdView = null;
    target.btnRandom = null;
    target.btnPopular = null;
    target.btnNewest = null;
    target.btnOldest = null;
  }
}
