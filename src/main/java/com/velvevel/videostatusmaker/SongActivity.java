/*
 * Lists the audio files on the device, lets the user preview one, filter the list by text and pick
 * a song. onCreate binds the views, sets up the search bar and starts a SongLoader. The loader
 * queries the media store on a background thread and hands the list to setSongs on the main
 * thread. setSongs builds a SongAdapter whose preview and use callbacks drive togglePlay and
 * openVideoEdit. One MediaPlayer and the previous and current tapped positions are the state the
 * playback methods share. onPause pauses the player and onDestroy releases it.
 */
package com.velvevel.videostatusmaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Data.SongData;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.adapter.SongAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class SongActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    @BindView(R.id.mAdView)
    RelativeLayout mAdView;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.listSong)
    RecyclerView listSong;
    @BindView(R.id.layoutData)
    LinearLayout layoutData;
    @BindView(R.id.txtNoSong)
    TextView txtNoSong;
    @BindView(R.id.searchView)
    SearchView searchView;

    /**
     * setSongs replaces this list as a whole, and the adapter callbacks look songs up here by the
     * position they pass.
     */
    private ArrayList<SongData> songs = new ArrayList<>();
    private SongAdapter songAdapter;
    /**
     * One player is shared by all previews. stopPlayer, at destroy, sets it to null, and after
     * that every playback path does nothing.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * These hold the positions of the last two preview taps and are -1 until a tap happens.
     * togglePlay compares them to tell a repeat tap from a tap on another row.
     */
    private int previousPosition = -1, currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        ButterKnife.bind(this);

        Function.loadBannerAd(mAdView);

        listSong.setLayoutManager(new LinearLayoutManager(this));
        listSong.setHasFixedSize(true);

        // Search is wired before loading starts, so onQueryTextChange can fire while songAdapter
        // is still null, and it checks for that.
        setupSearch();

        // The query runs off the main thread, and its result comes back through onPostExecute on
        // the main thread.
        new SongLoader().execute();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * This inner, non-static task reads the content resolver and updates views through the
     * enclosing activity, so it holds a reference to that activity until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class SongLoader extends AsyncTask<Void, Void, ArrayList<SongData>> {

        /**
         * It is shown in onPreExecute and dismissed in showSongs after the results are set.
         */
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = Function.showProgressDialog(SongActivity.this);

            Log.w("SongData", "Preogress.. Showwww");
        }

        @Override
        protected ArrayList<SongData> doInBackground(Void... params) {
            return queryAudioFiles();
        }

        @Override
        protected void onPostExecute(ArrayList<SongData> result) {
            showSongs(result);
        }


        protected ArrayList<SongData> queryAudioFiles() {
            ArrayList<SongData> songs = new ArrayList<>();
            ContentResolver cr = getContentResolver();
            Uri URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Rows are ordered by IS_MUSIC ascending, then by _ID descending, so within each
            // IS_MUSIC group higher ids come first.
            String sortOrder = MediaStore.Audio.AudioColumns.IS_MUSIC + "," + MediaStore.Audio.AudioColumns._ID + " DESC";
            // A null projection asks for every column. If the cursor is null, no rows are read and
            // an empty list is returned.
            Cursor cur = cr.query(URI, null, null, null, sortOrder);

            if (cur != null) {
                while (cur.moveToNext()) {
                    SongData sd = new SongData();
                    // Any failure reading one row, such as a missing column from
                    // getColumnIndexOrThrow, is logged, and only that row is skipped.
                    try {
                        int duration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                        String title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                        String data = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                        int albumId = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                        Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
                        sd.setSongId(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)));
                        sd.setSongTitle(title);
                        sd.setSongArtist(cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)));
                        sd.setSongData(data);
                        sd.setSongDuration(duration);
                        sd.setSongUri(uri);
                        // MediaStore duration is in milliseconds, so 215000 is logged next to 215.
                        Function.logDebug("SongData", data+" == "+uri.toString()+"Duration : "+duration+" == "+(duration/1000));
                        // Titles like "Artist-Title" fill in missing parts
                        if (sd.getSongTitle().contains("-")) {
                            // A title "Band-Song" splits into parts[0] "Band" and parts[1] "Song".
                            String[] parts = sd.getSongTitle().split("-");
                            if (TextUtils.isEmpty(sd.getSongArtist())) {
                                sd.setSongArtist(parts[0]);
                            }
                            if (TextUtils.isEmpty(sd.getSongTitle())) {
                                sd.setSongTitle(parts[1]);
                            }
                        }
                        songs.add(sd);
                    } catch (Throwable t) {
                        Log.e("GetSongList", "Exception Error : " + t.getMessage());
                    }
                }
                // Errors in a single row are caught inside the loop, so they do not prevent this
                // close.
                cur.close();
            }
            return songs;
        }

        /**
         * This runs on the main thread from onPostExecute, and the dialog is dismissed only after
         * the list or the empty message is in place.
         */
        protected void showSongs(ArrayList<SongData> songs) {
            setSongs(songs);
            Log.w("SongData", "Preogress.. Hidee");
            Function.dismissDialog(progressDialog);
        }
    }

    /**
     * An empty result hides the list area and shows the no-song text. No adapter is created in
     * that case, so songAdapter stays null, and the search and back handlers check for that.
     * Otherwise the adapter is attached and its preview and use callbacks are set.
     */
    private void setSongs(ArrayList<SongData> songs) {
        this.songs = songs;
        if (this.songs.size() == 0) {
            layoutData.setVisibility(View.GONE);
            txtNoSong.setVisibility(View.VISIBLE);
        } else {

            songAdapter = new SongAdapter(this, this.songs);
            listSong.setAdapter(songAdapter);
            songAdapter.refresh();

            songAdapter.setOnPreviewClickListener(new SongAdapter.OnPreviewClickListener() {
                @Override
                public void onPreviewClick(int position, View view) {
                    // The old current position becomes the previous one before the new tap is
                    // stored, so togglePlay sees both. Tapping row 3 twice gives previous 3 and
                    // current 3.
                    previousPosition = currentPosition;
                    currentPosition = position;

                    togglePlay(SongActivity.this.songs.get(position).getSongData(), view);
                }
            });

            songAdapter.setOnUseClickListener(new SongAdapter.OnUseClickListener() {
                @Override
                public void onUseClick(int position, View view) {
                    // The chosen song is kept in a static field of VideoEditActivity, and the path
                    // returned by Function.copyToTemp for its file is passed on.
                    VideoEditActivity.selectedSong = SongActivity.this.songs.get(position);
                    openVideoEdit(Function.copyToTemp(VideoEditActivity.selectedSong.getSongData()));
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Function.logDebug("MediaPlayer", "Prepare Complete...");
                }
            });
        }
    }

    /**
     * Works on row views. The tapped row's animation and use button are shown or hidden, and the
     * previously tapped row's are hidden when a new song starts. The previous row is found by
     * position through the layout manager. It is null when that row is scrolled off screen, and
     * then there is nothing to hide.
     */
    private void togglePlay(String dataPath, View view) {
        LottieAnimationView animMusic = view.findViewById(R.id.animMusic);
        AppCompatTextView btnUse = view.findViewById(R.id.btnUse);

        LottieAnimationView animMusicPrev = null;
        AppCompatTextView btnUsePrev = null;
        if (previousPosition != -1) {

            View viewPrev = listSong.getLayoutManager().findViewByPosition(previousPosition);
            if (viewPrev != null) {
                animMusicPrev = viewPrev.findViewById(R.id.animMusic);
                btnUsePrev = viewPrev.findViewById(R.id.btnUse);
            }
        }

        Function.logDebug("MediaPlayer", "Prev : " + previousPosition + "\t\tCurrent : " + currentPosition);
        // mediaPlayer is null only after stopPlayer, so after destroy a tap changes no views.
        if (mediaPlayer != null) {

            // Tapping the song that is playing pauses it; any other tap starts the new song
            if (mediaPlayer.isPlaying() && previousPosition == currentPosition) {
                Function.logDebug("MediaPlayer", "Pause..");
                mediaPlayer.pause();
                
                animMusic.setVisibility(View.GONE);
                btnUse.setVisibility(View.GONE);
            } else {
                Function.logDebug("MediaPlayer", "Start..");
                // A repeat tap on a paused song also reaches this branch and restarts it from the
                // beginning, because playSong resets the player. For example, previous 2 and
                // current 5 hide row 2's controls and play row 5.
                if (animMusicPrev != null) {
                    animMusicPrev.setVisibility(View.GONE);
                }

                if (btnUsePrev != null) {
                    btnUsePrev.setVisibility(View.GONE);
                }
                
                animMusic.setVisibility(View.VISIBLE);
                btnUse.setVisibility(View.VISIBLE);
                
                playSong(dataPath);
            }

        }

    }

    /**
     * reset returns the player to idle so that a new data source can be set, and prepare blocks
     * the calling main thread until the file is ready. An IOException from an unreadable path is
     * printed, and playback does not start.
     */
    private void playSong(String songData) {
        if (mediaPlayer != null) {
            Function.logDebug("MediaPlayer", "ResetPlayer..\t" + songData);
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(songData);

                mediaPlayer.prepare();

                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The audio path is wrapped in a JoData as its effect output, and an activity is opened for a
     * result through Function.openActivity with Function.modeResult.
     */
    private void openVideoEdit(String audioPath) {
        JoData joData = new JoData();
        joData.setEffectOutput(audioPath);
        Function.openActivity(this, SongActivity.class, Function.modeResult, joData);
    }

    private void showKeyboard(View v) {
        // No flags are passed, and if the input method service is unavailable nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * The player is stopped before it is released, and the field is cleared last, so the null
     * checks elsewhere treat a released player as gone.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            Function.logDebug("MediaPlayer", "StopPlayer..");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Expands the search view at once and restyles its inner parts, found by the ids
     * search_src_text, search_plate and search_close_btn.
     */
    private void setupSearch() {
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search Song...");
        // Integer.MAX_VALUE lets the search field take all the width available.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconified(false);

        final EditText searchText = searchView.findViewById(R.id.search_src_text);

        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(Color.TRANSPARENT);
        searchText.setHintTextColor(ContextCompat.getColor(this, R.color.dark));
        searchText.setTextColor(ContextCompat.getColor(this, R.color.black));
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._4ssp));

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-empty query, the close button clears it without submitting. With an
                // empty query, it acts as Back.
                if (!searchText.getText().toString().equals("")) {
                    searchView.setQuery("", false);
                } else {
                    onBackPressed();
                }
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // findFocus returns the focused child inside the search view, and that child
                // receives the keyboard.
                if (hasFocus) showKeyboard(v.findFocus());
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is paused, so it stops when the activity leaves the foreground; a tap plays
        // it again on return.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling, and filtering
        // happens on each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No adapter exists when no songs were found
        if (songAdapter == null) {
            return true;
        }
        // A non-empty query is lowercased with the default locale before filtering, and an empty
        // one resets the filter.
        if (!newText.isEmpty()) {
            String userInput = newText.toLowerCase(Locale.getDefault());
            songAdapter.filter(userInput);
        } else {
            songAdapter.filter("");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open search view is collapsed first; only then does Back leave.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            if (songAdapter != null) {
                songAdapter.refresh();
            }

            Function.logDebug("onBackPressed", " Clear Text.......");
        } else {
            Function.logDebug("onBackPressed", " Back.........");
            super.onBackPressed();
            finish();
        }
    }

}
