/*
 * Connects the seven annotated DemoActivity fields to their views in the given root. The
 * constructor requires each id to exist with the matching view type, and unbind nulls every field.
 * ButterKnife.bind in DemoActivity creates this binder after setContentView. A mismatch between
 * the layout and these ids therefore fails immediately on entering the screen.
 */
package com.velvevel.videostatusmaker;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DemoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it to mark the binding as released.
   */
  private DemoActivity target;

  public DemoActivity_ViewBinding(DemoActivity target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.contraintLayout = Utils.findRequiredViewAsType(source, R.id.contraintLayout, "field 'contraintLayout'", ConstraintLayout.class);
    target.blurLayout = Utils.findRequiredViewAsType(source, R.id.blurLayout, "field 'blurLayout'", FrameLayout.class);
    target.imgViewBg = Utils.findRequiredViewAsType(source, R.id.imgViewBg, "field 'imgViewBg'", ImageView.class);
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imgView'", ImageView.class);
    target.layoutAds = Utils.findRequiredViewAsType(source, R.id.layoutAds, "field 'layoutAds'", LinearLayout.class);
    target.imgViewAd = Utils.findRequiredViewAsType(source, R.id.imgViewAd, "field 'imgViewAd'", ImageView.class);
  }

  @Override
  public void unbind() {
    DemoActivity target = this.target;
    // Calling unbind twice throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.contraintLayout = null;
    target.blurLayout = null;
    target.imgViewBg = null;
    target.imgView = null;
    target.layoutAds = null;
    target.imgViewAd = null;
  }
}
