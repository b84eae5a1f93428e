/*
 * Lists the videos in the save folder as a two-column staggered grid and opens ShareActivity for
 * the tapped one. onCreate loads the banner, wires back and sets up the grid, then runs
 * LoadVideosTask. The task scans the folder off the main thread into the activity's videos list.
 * On the main thread it then sorts that list by name in descending order and shows either the
 * empty text or a SavedAdapter over the same list. Back always goes to HomeActivity.
 */
package com.velvevel.videostatusmaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.adapter.SavedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SavedActivity extends AppCompatActivity {

    @BindView(R.id.mAdView)
    RelativeLayout mAdView;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.txtNoVideo)
    TextView txtNoVideo;
    @BindView(R.id.rvList)
    RecyclerView rvList;

    private MediaMetadataRetriever retriever;
    /**
     * Shared by the background scan, the sort and the item-click handler. Click positions index
     * this list in its sorted order.
     */
    private ArrayList<JoData> videos = new ArrayList<>();
    private ArrayList<String> videoPaths = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, HomeActivity is started explicitly and this screen
        // finishes.
        startActivity(new Intent(SavedActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        ButterKnife.bind(this);

        Function.loadBannerAd(mAdView);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rvList.setHasFixedSize(true);
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvList.setLayoutManager(staggeredGridLayoutManager);

        // Each onCreate starts a fresh scan.
        new LoadVideosTask().execute();
    }

    /**
     * As an inner class, the task reads and writes the activity's fields and views directly. The
     * lint suppression covers the activity reference it holds.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        private Dialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = Function.showProgressDialog(SavedActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final String folderPath = Function.getSaveFolder();
            File file = new File(folderPath);
            // Creates the save folder if it is missing, so the listing below finds an empty folder
            // instead of nothing.
            if (!file.exists()) {
                if (file.mkdirs())
                    Function.logDebug("VideoEditActivity", "Folder Created : " + folderPath);
            }

            File[] files = file.listFiles();
            videoPaths.clear();
            // videos is cleared only when the folder has entries. Otherwise it keeps its earlier
            // contents, which are empty on the first run.
            if (files != null && files.length > 0) {
                videos.clear();
                for (File videoFile : files) {
                    // Subfolders are skipped, and only names that Function.isVideoFile accepts are
                    // added.
                    if (videoFile.isFile()) {
                        System.out.println(videoFile.getAbsolutePath());
                        if (Function.isVideoFile(videoFile.getName())) {
                            Function.logDebug("ListVideo", "Video File:" + videoFile.getName() + "\tDate:" + new Date(videoFile.lastModified()).toString());
                            String videoName = videoFile.getName();
                            // The path is rebuilt from getSaveFolder plus the file name, not taken
                            // from the File object.
                            String videoPath = Function.getSaveFolder() + File.separator + videoFile.getName();
                            // Only the name and the output path are set: the name is used for
                            // sorting, the path for sharing.
                            JoData joData = new JoData();
                            joData.setEffectName(videoName);
                            joData.setEffectOutput(videoPath);
                            videos.add(joData);
                        }
                    }
                }
                if (retriever != null)
                    try {
                        retriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Function.dismissDialog(progressDialog);
            // Compares names as strings, not numbers. For example, "VID_2.mp4" sorts before
            // "VID_10.mp4" because '2' > '1'.
            Collections.sort(videos, new Comparator<JoData>() {
                @Override
                public int compare(JoData obj1, JoData obj2) {
                    return obj2.getEffectName().compareTo(obj1.getEffectName()); //descending
                }
            });
            // An empty list hides the grid and shows the no-video text instead.
            if (videos.size() == 0) {
                txtNoVideo.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
            } else {
                txtNoVideo.setVisibility(View.GONE);
                rvList.setVisibility(View.VISIBLE);
                final SavedAdapter savedAdapter = new SavedAdapter(SavedActivity.this, videos);
                rvList.setAdapter(savedAdapter);
                savedAdapter.refresh();

                savedAdapter.setOnItemClickListener(new SavedAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The new JoData carries only the path and the saved flag. That flag makes
                        // ShareActivity show a back arrow, hide its my-videos button and return
                        // here on back.
                        JoData joData = new JoData();
                        joData.setEffectOutput(videos.get(position).getEffectOutput());
                        joData.setSavedActivity(true);
                        Function.openActivity(SavedActivity.this, ShareActivity.class, Function.openFlag, joData);
                    }
                });
            }
        }
    }
}
