/*
 * Turns one image file into a picture shaped like the target video, in one of two ways: cropping
 * it to the video's width:height ratio, or placing the whole image over a blurred copy of itself
 * inside a frame of that ratio. The file path and ImageData arrive in the starting Intent.
 * onCreate decodes the file once, sizes the blur frame and opens in crop mode. The two mode
 * buttons switch views through setCropMode, and the slider re-runs the blur. Done saves the chosen
 * bitmap and returns its path under "cropUrl" with RESULT_OK; the back button and the back icon
 * return RESULT_CANCELED.
 */
package com.velvevel.videostatusmaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.jackandphantom.blurimage.BlurImage;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.velvevel.videostatusmaker.Data.ImageData;
import com.velvevel.videostatusmaker.Utils.BitmapUtils;
import com.velvevel.videostatusmaker.Utils.Function;

public class CropActivity extends AppCompatActivity {

    @BindView(R.id.mAdView)
    RelativeLayout mAdView;
    @BindView(R.id.imgCropView)
    ImageCropView imgCropView;
    @BindView(R.id.layoutFull)
    LinearLayout layoutFull;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.layoutBlur)
    FrameLayout layoutBlur;
    @BindView(R.id.imgViewBg)
    ImageView imgViewBg;
    @BindView(R.id.imgView)
    ImageView imgView;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.imgDone)
    ImageView imgDone;
    @BindView(R.id.btnCrop)
    AppCompatTextView btnCrop;
    @BindView(R.id.btnFull)
    AppCompatTextView btnFull;
    @BindView(R.id.mSeekBarBlur)
    SeekBar mSeekBarBlur;

    /**
     * Decides which bitmap Done saves: true takes the crop view's cut, false a snapshot of the
     * blur frame. It starts true, so the screen opens in crop mode.
     */
    private boolean cropMode = true;
    private String imageUrl;
    private ImageData imgData;
    /**
     * Decoded from the path once in onCreate and reused for every blur pass, so moving the slider
     * does not read the file again.
     */
    private Bitmap sourceBitmap;
    /**
     * Holds the last bitmap Done produced, whichever mode made it.
     */
    private Bitmap croppedBitmap;



    /**
     * Switches the screen between the crop view and the full-image layout and keeps the button
     * styles in step. It is called once from onCreate and again on each mode button click.
     */
    private void setCropMode(boolean mode)
    {
        // Both buttons are first reset to the outlined white style, so only the one selected below
        // ends up filled.
        btnFull.setBackgroundResource(R.drawable.button_border_white);
        btnFull.setTextColor(ContextCompat.getColor(this,R.color.white));

        btnCrop.setBackgroundResource(R.drawable.button_border_white);
        btnCrop.setTextColor(ContextCompat.getColor(this,R.color.white));

        // Crop mode reloads the file into the crop view on every switch, so a crop made earlier is
        // not kept.
        if (mode) {
            btnCrop.setBackgroundResource(R.drawable.button_radius_white);
            btnCrop.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
            imgCropView.setVisibility(View.VISIBLE);
            layoutFull.setVisibility(View.GONE);
            //Load Image in CropView
            imgCropView.setImageFilePath(imageUrl);
            //Make Crop Aspect ratio as Same as Video Size
            imgCropView.setAspectRatio(imgData.getImgWidth(), imgData.getImgHeight());

        } else {
            btnFull.setBackgroundResource(R.drawable.button_radius_white);
            btnFull.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
            imgCropView.setVisibility(View.GONE);
            layoutFull.setVisibility(View.VISIBLE);

            //Blurred background
            blurBackground();
            // The unblurred image is loaded from the same path into imgView by Glide, apart from
            // the BlurImage pass on the background.
            Glide.with(CropActivity.this)
                    .load(imageUrl)
                    .into(imgView);
        }
    }

    /**
     * Blurs the source image into the background at the slider's level; 0, which the slider
     * allows before API 26, counts as 1.
     */
    private void blurBackground()
    {
        BlurImage.with(getApplicationContext())
                .load(sourceBitmap)
                .intensity(Math.max(1, mSeekBarBlur.getProgress()))
                .Async(true)
                .into(imgViewBg);
    }

    /**
     * Always delivers an Intent. On success it carries the saved path under "cropUrl"; on cancel
     * it has no extras and cropUrl is ignored.
     */
    private void finishWithResult(String cropUrl, boolean isCancel)
    {
        int result;
        Intent data = new Intent();
        if (isCancel==false)
        {
            result = Activity.RESULT_OK;
            data.putExtra("cropUrl",cropUrl);
        }
        else
        {
            result = Activity.RESULT_CANCELED;
        }
        setResult(result,data);
        finish();
    }



    @Override
    public void onBackPressed() {
        // finishWithResult sets the result before it finishes the activity, so it is delivered;
        // super.onBackPressed() then finds the activity finishing.
        finishWithResult(null,true);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);
        Function.loadBannerAd(mAdView);

        // The caller must supply both extras. imgData is dereferenced right away for the frame
        // ratio, and the path is decoded to a bitmap here once.
        imageUrl = getIntent().getStringExtra("mUrl");
        imgData  = (ImageData)getIntent().getSerializableExtra("mImgData");
        sourceBitmap = BitmapUtils.getBitmapFromPath(imageUrl);

        //Make Blur Layout Aspect ratio as Same as Video Size
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // The ratio is passed as a "width:height" string. For example, an ImageData of 720 by 1280
        // gives "720:1280", so the frame keeps a 9:16 shape at whatever width the layout gives it.
        constraintSet.setDimensionRatio(layoutBlur.getId(),imgData.getImgWidth()+":"+imgData.getImgHeight());
        constraintSet.applyTo(constraintLayout);

        // This first call runs before the slider is set up below. It still works because crop mode
        // does not blur; in full mode the blur would run at the slider's default progress instead
        // of 10.
        setCropMode(cropMode);

        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropMode = true;
                setCropMode(cropMode);
            }
        });
        btnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropMode=false;
                setCropMode(cropMode);
            }
        });

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is picked by the mode at the moment Done is pressed. Crop mode takes
                // the crop view's selection; full mode snapshots layoutBlur, which has the video's
                // ratio.
                croppedBitmap = cropMode?

                                //Crop Original Bitmap
                        imgCropView.getCroppedImage() :

                                //Full Image Bitmap
                        Function.getBitmapFromView(layoutBlur);

                // saveBitmap's return value is handed back to the caller as the result path.
                finishWithResult(Function.saveBitmap(imgData.getImgName(),croppedBitmap,imgData),false);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the back icon through the same cancel path as the system back button.
                onBackPressed();
            }
        });

        // SeekBar.setMin exists only from API 26. On older devices the minimum stays 0, which is
        // why blurBackground maps a 0 to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mSeekBarBlur.setMin(1);
        }
        // The slider runs up to 25 and starts at 10, so the first blur in full mode uses intensity
        // 10.
        mSeekBarBlur.setMax(25);
        mSeekBarBlur.setProgress(10);
        mSeekBarBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The blur re-runs only when a drag ends, not on every progress tick, so each
            // adjustment costs one BlurImage pass. It runs whichever mode is showing.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Function.logDebug("Seekbar","Progress: "+seekBar.getProgress());
                blurBackground();
            }
        });
    }
}
