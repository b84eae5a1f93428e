/*
 * ButterKnife-style binder that looks up seven views in a root view by resource id and writes them
 * straight into fields of a SplashActivity. It binds three LinearLayouts, three TextViews and one
 * AppCompatButton.
 */
package com.velvevel.videostatusmaker;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity activity;

  /**
   * Each lookup throws if its id is absent or its view has another type, and the message carries
   * the quoted field text; any later fields stay unassigned.
   */
  public SplashActivity_ViewBinding(SplashActivity target, View view) {
    this.activity = target;
    target.layoutRegular = Utils.findRequiredViewAsType(view, R.id.layoutRegular, "field 'layoutRegular'", LinearLayout.class);
    target.layoutEmergency = Utils.findRequiredViewAsType(view, R.id.layoutEmergency, "field 'layoutEmergency'", LinearLayout.class);
    target.layoutHeader = Utils.findRequiredViewAsType(view, R.id.layoutHeader, "field 'layoutHeader'", LinearLayout.class);
    target.txtHeader = Utils.findRequiredViewAsType(view, R.id.txtHeader, "field 'txtHeader'", TextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(view, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtDescription = Utils.findRequiredViewAsType(view, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.btnUpdate = Utils.findRequiredViewAsType(view, R.id.btnUpdate, "field 'btnUpdate'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    // Only drops this binding's reference, and the activity's view fields keep their values.
    this.activity = null;
  }

}
