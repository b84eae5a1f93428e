/*
 * Lets the user fill numbered image slots. A horizontal strip shows one row per image in the
 * JoData passed in. A gallery lists image folders from MediaStore, then one folder's images, for
 * the highlighted slot. Tapping an image starts CropActivity for that slot, and the cropped path
 * returned in onActivityResult is stored in selectedPaths at selectedPosition. Done copies
 * selectedPaths into Preferences TEMP_DATA under KEY_SELECTED_IMAGE plus the slot index, where
 * "Na" marks an empty slot. Two AsyncTasks read the folder list and one folder's files off the
 * main thread and hand them to the adapters in onPostExecute.
 */
package com.velvevel.videostatusmaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velvevel.videostatusmaker.Data.ImageData;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.Preferences;
import com.velvevel.videostatusmaker.gallery.ImageExtensions;
import com.velvevel.videostatusmaker.gallery.AlbumAdapter;
import com.velvevel.videostatusmaker.gallery.ImageAdapter;
import com.velvevel.videostatusmaker.gallery.listener.AlbumClickListener;
import com.velvevel.videostatusmaker.gallery.listener.ImageClickListener;
import com.velvevel.videostatusmaker.gallery.model.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as its own click listener for Done, for album rows and for image cells, so the adapters
 * call back into onAlbumClick and onImageClick.
 */
public class ChoosePhotoActivity extends AppCompatActivity implements View.OnClickListener, AlbumClickListener, ImageClickListener {
    AlbumAdapter albumAdapter;
    @BindView(R.id.gridViewAlbum)
    RecyclerView gridViewAlbum;

    @BindView(R.id.mAdView)
    RelativeLayout mAdView;
    @BindView(R.id.gridViewListAlbum)
    RecyclerView gridViewListAlbum;
    ImageAdapter folderImageAdapter;
    /**
     * One Album per folder that holds images, at the same index as that folder's path in
     * folderPaths; AlbumLoadTask relies on that match to find an album by folder.
     */
    ArrayList<Album> albumList = new ArrayList<>();
    /**
     * Images of the currently open folder, shared with folderImageAdapter; FolderScanTask fills it
     * and onBackPressed clears it.
     */
    ArrayList<Album> folderImages = new ArrayList<>();
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.imgDone)
    ImageView imgDone;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    /**
     * Image limits read from the extras in onCreate; a minimum above the maximum, or below 1,
     * closes the screen.
     */
    int limitMax = 1;
    int limitMin = 1;

    /**
     * Every Album picked so far, each tagged with its index in this list before it is added.
     */
    ArrayList<Album> selectedImages = new ArrayList<>();
    ArrayList<String> folderPaths = new ArrayList<>();

    @BindView(R.id.layoutListItemSelect)
    LinearLayout layoutListItemSelect;
    @BindView(R.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;
    int thumbSize;
    int panelHeight;
    /**
     * One entry per slot, in slot order: the stored path, null when Preferences had none, or "Na"
     * after a delete.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>(); // Paths
    /**
     * True from an image tap until onActivityResult runs, so a second tap or Done cannot start
     * another crop meanwhile.
     */
    private boolean selectionPending = false;
    private JoData joData;
    /**
     * Index of the slot being filled; onCreate sets it from the "mPos" extra and tapping a row's
     * card changes it.
     */
    private int selectedPosition = -1;
    /**
     * Holds each row's imgAdd view (see onCreate), so onActivityResult draws the cropped bitmap
     * into that view.
     */
    private ArrayList<ImageView> selectedImageViews;
    private ArrayList<View> selectedRowViews;
    private Handler progressHandler;
    private ProgressDialog progressDialog;

    /**
     * Reads the real size of the activity's default display into a new DisplayMetrics.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * With isEndLayout true, every row's frame first loses its colour and padding, so only
     * mFrameLayout stays highlighted; false skips that clearing pass, as during the first build.
     */
    private void highlightSelected(FrameLayout mFrameLayout, boolean isEndLayout) {

        // The padding exposes the frame's background as a border of this width around the card.
        int padding = (int) getResources().getDimension(R.dimen._2sdp);
        if (isEndLayout) {
            for (View mRow : selectedRowViews) {
                FrameLayout rowFrame = mRow.findViewById(R.id.frameLayout);
                rowFrame.setBackgroundColor(Color.TRANSPARENT);
                rowFrame.setPadding(0, 0, 0, 0);
            }
        }
        mFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        mFrameLayout.setPadding(padding, padding, padding, padding);
    }

    /**
     * Requests one permission; the answer arrives in onRequestPermissionsResult under the same
     * requestCode.
     */
    private void requestPermission(String permission, int requestCode) {
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * Request code 556 must match the check in onActivityResult, which reads the "cropUrl" extra
     * that comes back.
     */
    private void openCropActivity(String imagePath, ImageData imageData) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("mUrl", imagePath);
        intent.putExtra("mImgData", imageData);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, 556);
    }

    /**
     * Anything that is not a regular file passes, so callers must exclude directories themselves,
     * as scanFolder does. Hidden and zero-length files fail; other files pass only when the name
     * ends with an entry of ImageExtensions.extensions.
     */
    private boolean isImageFile(File file) {
        if (file == null)
            return false;

        if (!file.isFile())
            return true;

        String filename = file.getName();

        if (filename.startsWith(".") || file.length() == 0)
            return false;

        for (int i = 0; i < ImageExtensions.extensions.size(); i++) {
            if (filename.endsWith(ImageExtensions.extensions.get(i)))
                return true;
        }

        return false;
    }

    /**
     * Gives the same answer as arrayList.contains(str); an empty list returns false.
     */
    private boolean containsPath(String str, ArrayList<String> arrayList) {
        if (!arrayList.isEmpty()) {
            if (arrayList.contains(str)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The scroll is posted back to the main-thread handler, so it runs after the row just added
     * has been queued for layout.
     */
    private void scrollToRight() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts ChoosePhotoActivity again through Function.openActivity in Function.modeResult with
     * no extra data.
     */
    private void openNextScreen() {
        Function.openActivity(this, ChoosePhotoActivity.class, Function.modeResult, null);
    }

    /**
     * Crops into the slot at selectedPosition, passing that slot's ImageData, so selectedPosition
     * must be a valid index into joData's image array.
     */
    void selectItem(Album image) {
        image.setPosition(selectedImages.size());
        selectedImages.add(image);
        Function.logDebug("SelectImage", "Pos : " + selectedPosition);

        openCropActivity(image.getPath(), joData.getImageArray().get(selectedPosition));
    }


    /**
     * Switches from the folder list to a three-column grid over folderImages, then fills it
     * through FolderScanTask.
     */
    void openFolder(String folderPath) {

        txtTitle.setText(new File(folderPath).getName());
        folderImageAdapter = new ImageAdapter(this, R.layout.row_album_list, folderImages);
        folderImageAdapter.setOnImageClickListener(this);
        gridViewListAlbum.setAdapter(folderImageAdapter);
        gridViewListAlbum.setVisibility(View.VISIBLE);
        gridViewAlbum.setVisibility(View.GONE);

        new FolderScanTask(folderPath).execute(new Void[0]);
    }

    @Override
    public void onImageClick(Album album) {
        // Only the first tap starts a crop; onActivityResult clears the flag.
        if (!selectionPending) {
            selectionPending = true;
            selectItem(album);
        }
    }

    @Override
    public void onAlbumClick(int position) {
        openFolder(albumList.get(position).getFolderPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful crop with data is applied; a cancel only logs. In both cases
        // selectionPending is cleared at the end.
        if (requestCode == 556 && resultCode == RESULT_OK && data != null) {
            String cropPath = data.getStringExtra("cropUrl");
            Function.logDebug("onActivityResult", "mUrlList : " + cropPath + "\tmPos : " + selectedPosition);
            // The -1 check guards the list lookups below.
            if (selectedPosition != -1) {
                final ImageView mImageView = selectedImageViews.get(selectedPosition);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // The cropped file is decoded into an ARGB_8888 bitmap here and handed to Glide
                // with caching off, so a re-crop to the same path is not served stale.
                Bitmap bitmap = BitmapFactory.decodeFile(cropPath, options);
                mImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(bitmap).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(mImageView);
                selectedPaths.set(selectedPosition, cropPath);

                final ImageView mAdd = selectedRowViews.get(selectedPosition).findViewById(R.id.imgAdd);
                final ImageView mDelete = selectedRowViews.get(selectedPosition).findViewById(R.id.imgDelete);
                mDelete.setVisibility(View.VISIBLE);
                // Copies the slot now, so the delete button keeps clearing this slot after
                // selectedPosition moves to another one.
                final int slot = selectedPosition;
                mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdd.setImageResource(R.drawable.ic_add);
                        mDelete.setVisibility(View.GONE);
                        // Delete marks the slot "Na" in both Preferences and selectedPaths,
                        // keeping the two in step.
                        Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + slot, "Na");
                        selectedPaths.set(slot, "Na");

                    }
                });
            }
        } else {
            Function.logDebug("onActivityResult", "Canceled.....**\tRequest : " + requestCode + "\tResult : " + resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
        selectionPending = false;
    }

    @Override
    public void onBackPressed() {
        Function.logDebug("onBackPressed", "IsVisiblity : " + gridViewListAlbum.getVisibility());
        // Back first leaves an open folder and returns to the folder list; only from the folder
        // list does it close the screen.
        if (gridViewListAlbum.getVisibility() == View.VISIBLE) {
            Function.logDebug("onBackPressed", "IsVisiblity : True-*********************");
            folderImages.clear();
            folderImageAdapter.refresh();
            gridViewListAlbum.setVisibility(View.GONE);
            gridViewAlbum.setVisibility(View.VISIBLE);
            txtTitle.setText(getString(R.string.title_choose_photo));
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgDone:
                if (!selectionPending) {
                    // The count comes from Preferences, not from selectedPaths.
                    int imageCount = Preferences.getInt(Preferences.TEMP_DATA, Preferences.KEY_IMAGE_COUNT);
                    // KEY_IMAGE_COUNT must not exceed the number of slots built in onCreate, because
                    // selectedPaths has exactly one entry per slot.
                    for (int i = 0; i < imageCount; i++) {
                        Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + i, selectedPaths.get(i));
                    }
                    openNextScreen();

                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose);
        ButterKnife.bind(this);
        Function.loadBannerAd(mAdView);
        // The JoData extra sets how many slots are built; selectedPosition must lie inside that
        // range, or the lookup at the end of onCreate fails.
        joData = (JoData) getIntent().getSerializableExtra("mJoDataList");
        selectedPosition = getIntent().getExtras().getInt("mPos");

        gridViewAlbum.setLayoutManager(new LinearLayoutManager(this));
        gridViewAlbum.setHasFixedSize(true);

        gridViewListAlbum.setLayoutManager(new GridLayoutManager(this, 3));

        Bundle b = getIntent().getExtras();
        if (b != null) {
            limitMax = b.getInt("KEY_LIMIT_MAX_IMAGE", limitMax);
            limitMin = b.getInt("KEY_LIMIT_MIN_IMAGE", limitMin);
            // finish() only schedules closing, so the rest of onCreate still runs after either
            // check.
            if (limitMin > limitMax) {
                finish();
            }
            if (limitMin < 1) {
                finish();
            }
            Function.logDebug(ChoosePhotoActivity.class.getSimpleName(), "limitImageMin = " + limitMin);
            Function.logDebug(ChoosePhotoActivity.class.getSimpleName(), "limitImageMax = " + limitMax);
        }
        // 80% of a quarter of the screen height
        panelHeight = (int) (((getDisplayMetrics(this).heightPixels / 100.0f) * 25)) / 100 * 80;
        // Integer steps, traced for a 1920-pixel screen: 1920 / 100.0 * 25 = 480, 480 / 100 = 4, 4
        // * 80 = 320 for panelHeight; then 320 / 100 = 3, 3 * 25 = 75 for thumbSize.
        thumbSize = ((panelHeight / 100) * 25);

        txtTitle.setText(getString(R.string.title_choose_photo));
        imgDone.setOnClickListener(this);
        selectedImageViews = new ArrayList<>();
        selectedRowViews = new ArrayList<>();


        ArrayList<ImageData> imgList = joData.getImageArray();

        Function.logDebug("LoadStaticImage", "-*************************************Img List Size: :" + imgList.size());

        // Builds one strip row per ImageData and fills the parallel lists selectedImageViews,
        // selectedRowViews and selectedPaths at index i.
        for (int i = 0; i < imgList.size(); i++) {
            View view = View.inflate(this, R.layout.row_selected_img, null);
            final FrameLayout mFrameLayout = view.findViewById(R.id.frameLayout);
            CardView mCardView = view.findViewById(R.id.mainCardView);
            final ImageView imgItemImage = view.findViewById(R.id.imgItemImage);
            final ImageView imgAdd = view.findViewById(R.id.imgAdd);
            final ImageView imgDelete = view.findViewById(R.id.imgDelete);
            String result = Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + i);
            Function.logDebug("LoadStaticImage", "Choose_ImgPath :" + result);

            // "Na", compared ignoring case, marks an empty slot. Such slots show the KEY_DEFAULT_IMAGE
            // image and the add icon.
            if (result != null && !result.equalsIgnoreCase("NA")) {
                Glide.with(this).load(result).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgItemImage);
                imgAdd.setVisibility(View.GONE);
                imgDelete.setVisibility(View.VISIBLE);
            } else {
                String path = Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_DEFAULT_IMAGE + i);
                Glide.with(this).load(path).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgItemImage);
                imgAdd.setVisibility(View.VISIBLE);
                imgDelete.setVisibility(View.GONE);
            }
            layoutListItemSelect.addView(view);
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
            scrollToRight();
            selectedImageViews.add(imgAdd);
            selectedRowViews.add(view);
            // The raw Preferences value is kept, null included, and is written back unchanged by
            // Done unless the slot is cropped or deleted.
            selectedPaths.add(result);

            if (selectedPosition == i) {
                highlightSelected(mFrameLayout, false);
            }
            // Copies i into a final local so each row's listeners act on their own slot.
            final int finalI = i;
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a card only chooses the target slot; the next image tap crops into
                    // it.
                    selectedPosition = finalI;

                    highlightSelected(mFrameLayout, true);

                }
            });
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the slot to "Na" and shows the KEY_DEFAULT_IMAGE image for it again.
                    Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + finalI, "Na");
                    selectedPaths.set(finalI, "Na");
                    String path = Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_DEFAULT_IMAGE + finalI);
                    Glide.with(ChoosePhotoActivity.this).load(path).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imgItemImage);

                    imgAdd.setImageResource(R.drawable.ic_add);
                    imgAdd.setVisibility(View.VISIBLE);
                    imgDelete.setVisibility(View.GONE);
                }
            });
        }
        // Scrolls the strip so the starting slot is in view once layout has run; for example, slot
        // 3 scrolls to 3 × the _69sdp row width.
        final ImageView selected = selectedImageViews.get(selectedPosition);
        final int itemWidth = (int) getResources().getDimension(R.dimen._69sdp);
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                int scrollX = itemWidth * selectedPosition;
                horizontalScrollView.scrollTo(scrollX, selected.getBottom());
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");

        // Dismisses the loading dialog on any message it receives, if the dialog is showing.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };


        try {
            // Orders what albumList holds at this point by name, ignoring case.
            Collections.sort(albumList, new Comparator<Album>() {
                @Override
                public int compare(Album o1, Album o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        albumAdapter = new AlbumAdapter(this, R.layout.row_album, albumList);
        albumAdapter.setOnAlbumClickListener(this);


        // Folder loading needs storage read access; without it, loading waits for the permission
        // answer.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlbumLoadTask().execute(new Void[0]);
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1001);
        }


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        // Request 1001 is the storage request made in onCreate.
        if (requestCode == 1001) {
            // A denial closes the screen, because nothing can be listed without it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new AlbumLoadTask().execute(new Void[0]);

            } else {
                finish();
            }
        } else if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
    }


    @SuppressLint({"StaticFieldLeak"})
    private class FolderScanTask extends AsyncTask {
        String folderPath;
        private Dialog progressDialog;
        /**
         * The scan's images, handed to folderImages on the main thread once the scan ends.
         */
        private ArrayList<Album> scanned = new ArrayList<>();

        FolderScanTask(String folderPath) {
            this.folderPath = folderPath;
        }

        // Runs off the main thread and appends to scanned. folderImages and the adapter change only
        // in onFolderScanned.
        protected String scanFolder(Void... params) {
            File file = new File(this.folderPath);
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    // newest first
                    Arrays.sort(listFiles, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return Long.valueOf(o2.lastModified()).compareTo(Long.valueOf(o1.lastModified()));
                        }
                    });
                    for (File child : listFiles) {
                        if (child.exists()) {
                            boolean isImageFile = isImageFile(child);
                            // Keeps entries that are not directories and pass isImageFile, each
                            // becoming an Album whose path fields both hold the file's absolute
                            // path.
                            if (!(child.isDirectory() || !isImageFile)) {

                                scanned.add(new Album(child.getName(), child.getAbsolutePath(),
                                        child.getAbsolutePath()));
                                publishProgress(new Void[0]);
                            }
                        }
                    }
                }
            }
            // The empty result is only passed on to onFolderScanned, which ignores it.
            return "";
        }


        protected void onScanProgress(Void... params) {

        }


        protected void onFolderScanned(String result) {
            // Folder contents reach the adapter's list only here, on the main thread, in
            // newest-first order.
            folderImages.addAll(scanned);
            folderImageAdapter.refresh();
            Log.w("ProgressDialog", "Preogress.. Hidee");
            Function.dismissDialog(progressDialog);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return scanFolder((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFolderScanned((String) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = Function.showProgressDialog(ChoosePhotoActivity.this);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onScanProgress((Void[]) values);
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    private class AlbumLoadTask extends AsyncTask {
        private Dialog progressDialog;

        protected String queryImageFolders(Void... params) {
            // Reads every image row with its file path and bucket name, newest _id first, so the
            // first row seen in a folder becomes that album's cover path.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "bucket_display_name"}, null, null, "_id DESC");
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndexOrThrow("_data");
                while (cursor.moveToNext()) {
                    String pathFile = cursor.getString(dataColumn);

                    Function.logDebug("GallaryActivityItemList", "******************************pathFile : " + pathFile);
                    File file = new File(pathFile);
                    // Rows whose file no longer exists are skipped and not counted.
                    if (file.exists()) {
                        boolean isImage = isImageFile(file);

                        // one album entry per parent folder
                        if (!containsPath(file.getParent(), folderPaths) && isImage) {
                            // Recorded before the next row, so later images from the same folder
                            // only add to its count.
                            folderPaths.add(file.getParent());
                            Album album = new Album(file.getParentFile().getName(), pathFile, file.getParent());
                            album.setCount(1);
                            albumList.add(album);

                            Function.logDebug("GallaryActivityItemList", "pathFile : " + file.getParentFile().getName() + "\t" + pathFile + "\t" + file.getParent());
                            Function.logDebug("GallaryItemList", "ChoosePhotoActivity.this.pathList : " + folderPaths.size() + "\t" + albumList.size());

                        } else if (isImage) {
                            // Finds the folder's album through folderPaths' index, which matches
                            // albumList's index because both lists are appended together.
                            Album album = albumList.get(folderPaths.indexOf(file.getParent()));
                            album.setCount(album.getCount() + 1);
                        }
                    }
                }
                cursor.close();
            }
            return "";
        }


        protected void onQueryProgress(Void... params) {


        }


        protected void onFoldersQueried(String result) {
            // The adapter is attached only once the query ends, so the list appears with all
            // folders and counts at once.
            gridViewAlbum.setAdapter(albumAdapter);
            Log.w("ProgressDialog", "Preogress.. Hidee");
            Function.dismissDialog(progressDialog);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryImageFolders((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFoldersQueried((String) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = Function.showProgressDialog(ChoosePhotoActivity.this);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onQueryProgress((Void[]) values);
        }
    }


}
