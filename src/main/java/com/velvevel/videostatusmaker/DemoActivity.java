/*
 * Inflates the demo layout and binds its views. Beyond that it only writes diagnostic values to
 * the log: the outcome of a fixed string comparison, the pixel sizes that Function.dpToPx gives
 * for several dp values, and the screen's width and height in pixels. None of the bound views is
 * touched after binding, and the activity keeps no state of its own.
 */
package com.velvevel.videostatusmaker;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvevel.videostatusmaker.Utils.Function;

public class DemoActivity extends AppCompatActivity
{

    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.contraintLayout)
    ConstraintLayout contraintLayout;
    @BindView(R.id.blurLayout)
    FrameLayout blurLayout;
    @BindView(R.id.imgViewBg)
    ImageView imgViewBg;
    @BindView(R.id.imgView)
    ImageView imgView;
    @BindView(R.id.layoutAds)
    LinearLayout layoutAds;
    @BindView(R.id.imgViewAd)
    ImageView imgViewAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        ButterKnife.bind(this);


        // Both comparisons use fixed literals that differ from "other", so both negations are true
        // and this always logs the first branch.
        Log.w("Conditon", !"other".equalsIgnoreCase("birthday") && !"other".equalsIgnoreCase("'anniversary)")?"TRue...............":"false...............................");
        // Each AdmobSize line logs the pixel value of one dp size next to the converted values of
        // the dp limits written in its label.
        Log.w("AdmobSize", ">>"+Function.dpToPx(32.0F)+"≤ 400 dp : "+Function.dpToPx(400.0F) );
        Log.w("AdmobSize", ">>"+Function.dpToPx(50.0F)+"> 400 dp and ≤ 720 dp : "+Function.dpToPx(400.0F) +"\t"+Function.dpToPx(720.0F));
        Log.w("AdmobSize", ">>"+Function.dpToPx(90.0F)+"> 720 dp : "+Function.dpToPx(720.0F));

        // Reads the system-wide display metrics rather than this activity's resources.
        final float screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        Function.pxToDp(screenHeight);
        Log.e("AdmobSize", "Width : "+Resources.getSystem().getDisplayMetrics().widthPixels +"\tHeight: "+Resources.getSystem().getDisplayMetrics().heightPixels);
    }
}
