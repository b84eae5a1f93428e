/*
 * Connects each annotated CropActivity field to its view inside the given root. The constructor
 * looks up every id as a required view of the field's type, and unbind sets all twelve fields back
 * to null. ButterKnife.bind in CropActivity creates this binder after setContentView, so if any of
 * these ids is missing or has another view type, the failure happens at that moment rather than on
 * first use.
 */
package com.velvevel.videostatusmaker;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;

public class CropActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind. Null afterwards marks the binding as already cleared.
   */
  private CropActivity target;

  /**
   * Each lookup throws if its id is absent or of the wrong type; the string names the field in
   * that error.
   */
  public CropActivity_ViewBinding(CropActivity target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.mAdView, "field 'mAdView'", RelativeLayout.class);
    target.imgCropView = Utils.findRequiredViewAsType(source, R.id.imgCropView, "field 'imgCropView'", ImageCropView.class);
    target.layoutFull = Utils.findRequiredViewAsType(source, R.id.layoutFull, "field 'layoutFull'", LinearLayout.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.layoutBlur = Utils.findRequiredViewAsType(source, R.id.layoutBlur, "field 'layoutBlur'", FrameLayout.class);
    target.imgViewBg = Utils.findRequiredViewAsType(source, R.id.imgViewBg, "field 'imgViewBg'", ImageView.class);
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imgView'", ImageView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.imgDone, "field 'imgDone'", ImageView.class);
    target.btnCrop = Utils.findRequiredViewAsType(source, R.id.btnCrop, "field 'btnCrop'", AppCompatTextView.class);
    target.btnFull = Utils.findRequiredViewAsType(source, R.id.btnFull, "field 'btnFull'", AppCompatTextView.class);
    target.mSeekBarBlur = Utils.findRequiredViewAsType(source, R.id.mSeekBarBlur, "field 'mSeekBarBlur'", SeekBar.class);
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // A second unbind throws instead of doing nothing, and the fields are cleared only on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdView = null;
    target.imgCropView = null;
    target.layoutFull = null;
    target.constraintLayout = null;
    target.layoutBlur = null;
    target.imgViewBg = null;
    target.imgView = null;
    target.imgBack = null;
    target.imgDone = null;
    target.btnCrop = null;
    target.btnFull = null;
    target.mSeekBarBlur = null;
  }
}
