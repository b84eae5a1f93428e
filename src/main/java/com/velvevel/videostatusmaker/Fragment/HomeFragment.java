/*
 * Shows a two-column grid of video effects that are fetched page by page from a remote endpoint,
 * with four buttons that choose the sort order. onCreateView binds the views and calls selectSort,
 * which highlights the chosen button, resets paging and requests page one through loadEffects. A
 * scroll listener set up in setupRecyclerView raises currentPage and, after a one-second delay on
 * the shared handler, requests the next page. Paging state lives in currentPage, isLoading,
 * isLastPage and totalPages. Responses update that state and append to the adapter, and a failed
 * later page steps currentPage back so the same page is tried again.
 */
package com.velvevel.videostatusmaker.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.velvevel.videostatusmaker.Application;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.HomeActivity;
import com.velvevel.videostatusmaker.PreviewVideoActivity;
import com.velvevel.videostatusmaker.R;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.NetworkUtils;
import com.velvevel.videostatusmaker.Utils.Preferences;
import com.velvevel.videostatusmaker.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each fragment instance owns its adapter, handler and page counter, but isLoading, isLastPage and
 * totalPages are static and so shared by every instance.
 */
public class HomeFragment extends Fragment {

    @BindView(R.id.rvList)
    RecyclerView rvList;

    @BindView(R.id.txtNoVideo)
    TextView txtNoVideo;

    @BindView(R.id.mAdView)
    RelativeLayout mAdView;

    @BindView(R.id.btnRandom)
    AppCompatButton btnRandom;

    @BindView(R.id.btnPopular)
    AppCompatButton btnPopular;

    @BindView(R.id.btnNewest)
    AppCompatButton btnNewest;

    @BindView(R.id.btnOldest)
    AppCompatButton btnOldest;

    /**
     * Set only for first-page loads, and dismissed by both the response listener and the error
     * listener of that load.
     */
    private Dialog progressDialog;
    private HomeActivity context;

    private StaggeredGridLayoutManager layoutManager;
    private VideoAdapter adapter;
    /**
     * Holds only the items parsed from the latest response; it is cleared before each request, and
     * its contents are handed to the adapter, which keeps the growing list.
     */
    private ArrayList<JoData> effects = new ArrayList<>();

    /**
     * Sent as the sort argument; selectSort changes it only for the four known names, so any other
     * name keeps the previous order while the list still reloads.
     */
    private String sortOrder = "popular";

    /**
     * isLoading stops the scroll listener from scheduling a second page while one is pending;
     * isLastPage stops paging once currentPage reaches totalPages.
     */
    public static boolean isLoading;
    public static boolean isLastPage;
    /**
     * 1-based page number; it is raised before a later page is requested and lowered again if that
     * request fails.
     */
    private int currentPage = 1;
    /**
     * Page count from the latest successful response; 0 until a successful response sets it.
     */
    public static int totalPages;
    /**
     * Holds the delayed next-page load, which a sort change removes.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);

        // The fragment must be hosted by HomeActivity, otherwise this cast throws
        // ClassCastException; context is then used for dialogs, colours, toasts and navigation.
        context = (HomeActivity) getActivity();

        Function.loadBannerAd(mAdView);

        // Loads page one in popular order as soon as the view exists, and highlights the Popular
        // button.
        selectSort("popular");

        // Each sort button first calls openActivity on the host's own class with ACTION_RELOAD and
        // an empty JoData, then reloads the list in its order.
        btnRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function.openActivity(context, context.getClass(), Function.ACTION_RELOAD, new JoData());
                selectSort("random");
            }
        });

        btnPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function.openActivity(context, context.getClass(), Function.ACTION_RELOAD, new JoData());
                selectSort("popular");
            }
        });

        btnNewest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function.openActivity(context, context.getClass(), Function.ACTION_RELOAD, new JoData());
                selectSort("newest");
            }
        });

        btnOldest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function.openActivity(context, context.getClass(), Function.ACTION_RELOAD, new JoData());
                selectSort("oldest");
            }
        });

        return view;
    }

    /**
     * Restyles all four buttons to the outlined white look, then fills only the matching one; the
     * comparisons ignore case, so "Random" also selects random.
     */
    private void selectSort(String sort) {
        btnRandom.setBackgroundResource(R.drawable.button_border_white);
        btnPopular.setBackgroundResource(R.drawable.button_border_white);
        btnNewest.setBackgroundResource(R.drawable.button_border_white);
        btnOldest.setBackgroundResource(R.drawable.button_border_white);

        btnRandom.setTextColor(ContextCompat.getColor(context, R.color.white));
        btnPopular.setTextColor(ContextCompat.getColor(context, R.color.white));
        btnNewest.setTextColor(ContextCompat.getColor(context, R.color.white));
        btnOldest.setTextColor(ContextCompat.getColor(context, R.color.white));

        if (sort.equalsIgnoreCase("random")) {
            sortOrder = "random";
            btnRandom.setBackgroundResource(R.drawable.button_radius_white);
            btnRandom.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if (sort.equalsIgnoreCase("popular")) {
            sortOrder = "popular";
            btnPopular.setBackgroundResource(R.drawable.button_radius_white);
            btnPopular.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if (sort.equalsIgnoreCase("newest")) {
            sortOrder = "newest";
            btnNewest.setBackgroundResource(R.drawable.button_radius_white);
            btnNewest.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if (sort.equalsIgnoreCase("oldest")) {
            sortOrder = "oldest";
            btnOldest.setBackgroundResource(R.drawable.button_radius_white);
            btnOldest.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // Without a network only the toast appears: the button highlight and sortOrder already
        // show the new choice, but the list keeps its old items and page state.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // A new adapter is installed before the page state is reset, so items from the
            // previous sort are not kept. A next-page load still waiting or running is dropped.
            setupRecyclerView();
            handler.removeCallbacksAndMessages(null);
            Application.getInstance().cancelPendingRequests("string_req");
            currentPage = 1;
            isLoading = false;
            isLastPage = false;
            effects.clear();
            loadEffects(sortOrder, true);
        } else {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupRecyclerView() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        rvList.setHasFixedSize(true);

        rvList.setItemAnimator(new DefaultItemAnimator());
        adapter = new VideoAdapter(context);
        rvList.setAdapter(adapter);
        // Tapping an item opens PreviewVideoActivity with ACTION_PREVIEW and that item's JoData.
        adapter.setOnVideoClickListener(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int position) {
                JoData jo = adapter.getVideo(position);
                Function.openActivity(context, PreviewVideoActivity.class, Function.ACTION_PREVIEW, jo);
            }
        });

        // Loads the next page once the end of the list is reached
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount counts the laid-out children on screen, while getItemCount counts
                // every item in the adapter.
                final int visibleItemCount = layoutManager.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = 0;
                // findFirstVisibleItemPositions returns one position per span, and index 0 is the
                // first column's; it can be RecyclerView.NO_POSITION (-1), which the check below
                // rejects.
                if (visibleItemCount > 0) {
                    firstVisibleItemPosition = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
                }
                if (!isLoading && !isLastPage) {
                    // Example: 6 visible items starting at position 14 of 20 gives 14 + 6 = 20 >=
                    // 20, so the end is reached and the next page is scheduled.
                    if ((firstVisibleItemPosition + visibleItemCount) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount > 0) {
                        isLoading = true;
                        // Raised before the request is built so that getParams sends the new page
                        // number; the failure paths lower it again.
                        currentPage++;
                        // The one-second delay runs on the handler that selectSort clears, so a
                        // sort change before it fires drops this load.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the previous page's items so that only this page's
                                // results are handed to the adapter.
                                effects.clear();
                                loadEffects(sortOrder, false);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * sort is captured for getParams; firstPage decides whether a progress dialog is shown and
     * whether a failure steps currentPage back.
     */
    private void loadEffects(final String sort, final boolean firstPage) {
        if (firstPage) {
            progressDialog = Function.showProgressDialog(context);
        }

        // GetVideoUrl and GetEffectArguments are native methods, so the library that implements
        // them must already be loaded or the call throws UnsatisfiedLinkError.
        final String url = GetVideoUrl();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Function.logDebug(url, "_Response" + response);
                        if (firstPage) {
                            Function.dismissDialog(progressDialog);
                        }

                        // A missing key or a non-numeric count throws and ends handling of this
                        // response in the catch below. Whatever was already added is kept, and a
                        // later page is asked again on the next scroll.
                        try {
                            // The raw body goes through Function.decode before JSON parsing, and a
                            // parse failure lands in the catch below.
                            JSONObject jsonObject = new JSONObject(Function.decode(response));
                            Function.logDebug(url, "_Response_Orignal" + Function.decode(response));

                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // getInt throws if total_page is missing or not numeric, which
                                // skips the rest of this response.
                                totalPages = jsonObject.getInt("total_page");
                                // Example: with total_page 3, the response to page 3 sets
                                // isLastPage, and the scroll listener stops asking.
                                if (currentPage >= totalPages) {
                                    isLastPage = true;
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("effect");

                                // This returns before the adapter is touched, so an empty first
                                // page adds nothing and hides the list. An empty later page goes on
                                // and ends its loading.
                                if (jsonArray.length() == 0 && firstPage) {
                                    rvList.setVisibility(View.GONE);
                                    txtNoVideo.setVisibility(View.VISIBLE);
                                    return;
                                }

                                // Only items whose isActive is true are kept; a missing field or a
                                // bad number throws before addVideos runs, so none of this page's
                                // items reach the adapter.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject effect = jsonArray.getJSONObject(i);

                                    boolean isActive = effect.getBoolean("isActive");
                                    Function.logDebug("EffectData", "isActive : " + isActive);
                                    if (isActive) {
                                        String id = effect.getString("id");
                                        String name = effect.getString("name");
                                        // view, used, video_w, video_h and duration arrive as
                                        // strings; Long.parseLong and Integer.parseInt throw
                                        // NumberFormatException on non-numeric text.
                                        long view = Long.parseLong(effect.getString("view"));
                                        long used = Long.parseLong(effect.getString("used"));
                                        String date = effect.getString("date");
                                        String thumb = effect.getString("thumb");
                                        String sample = effect.getString("sample");
                                        String zipurl = effect.getString("zipurl");
                                        int video_w = Integer.parseInt(effect.getString("video_w"));
                                        int video_h = Integer.parseInt(effect.getString("video_h"));
                                        int duration = Integer.parseInt(effect.getString("duration"));

                                        JoData jo = new JoData();
                                        jo.setEffectId(id);
                                        jo.setEffectName(name);
                                        jo.setEffectView(view);
                                        jo.setEffectUsed(used);
                                        jo.setEffectDate(date);
                                        jo.setEffectThumb(thumb);
                                        jo.setEffectOutput(sample);
                                        jo.setEffectZip(zipurl);
                                        jo.setEffectWidth(video_w);
                                        jo.setEffectHeight(video_h);
                                        jo.setEffectDuration(duration);

                                        effects.add(jo);

                                        Function.logDebug("EffectData", "Name : " + name + "\t" + sample);
                                    }
                                }

                                // This point is also reached when a later page has no active
                                // items, so an empty later page still ends its loading below.
                                rvList.setVisibility(View.VISIBLE);
                                txtNoVideo.setVisibility(View.GONE);

                                // Page one fills the freshly installed adapter; a loading item is
                                // added only when more pages remain, for example on page 1 of 3.
                                if (firstPage) {
                                    adapter.addVideos(effects);
                                    if (currentPage < totalPages) {
                                        adapter.showLoading();
                                    } else {
                                        isLastPage = true;
                                    }
                                    Function.logDebug("EffectData", "FirstPage...********* " + isLastPage + "\t\tTOTAL_PAGE : " + totalPages);
                                } else {
                                    // hideLoading runs before addVideos and showLoading after it;
                                    // clearing isLoading here lets the scroll listener schedule
                                    // the next page.
                                    adapter.hideLoading();
                                    isLoading = false;
                                    adapter.addVideos(effects);
                                    // Example: on page 2 of 3 the loading item returns, while on
                                    // page 3 of 3 paging ends.
                                    if (currentPage != totalPages) {
                                        adapter.showLoading();
                                    } else {
                                        isLastPage = true;
                                    }
                                }
                                Function.logDebug("EffectData", "**************** Size : " + effects.size());

                            } else {
                                // When success is false, the server's message is shown in a toast
                                // and the list is hidden.
                                String error = jsonObject.getString("message");
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();

                                rvList.setVisibility(View.GONE);
                                txtNoVideo.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Only a later page undoes the scroll listener's increment; a failed
                            // first page keeps currentPage at 1, and its dialog was already
                            // dismissed above.
                            if (!firstPage) {
                                isLoading = false;
                                currentPage--;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Function.logDebug("Error", "*error:" + error.getMessage() + "\n" + error + "\n" + error.getLocalizedMessage() + "\n" + error.fillInStackTrace().getLocalizedMessage());
                        VolleyLog.e("Error: ", "*Error: " + error.getMessage() + "\t" + error);
                        // The dialog is dismissed only for the first page, because only the first
                        // page creates it. A later page is asked again on the next scroll.
                        if (firstPage) {
                            Function.dismissDialog(progressDialog);
                        } else {
                            isLoading = false;
                            currentPage--;
                        }

                        Toast toast;
                        // A timeout gets a short fixed message, and any other error shows the
                        // Volley error message.
                        if (error instanceof TimeoutError) {
                            toast = Toast.makeText(context, "Time Out", Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG);
                        }
                        toast.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so it sends currentPage as it
                // is at that moment.
                String uuid = Preferences.getString(Preferences.KEY_UUID, Preferences.DEFAULT_VALUE);
                String args = GetEffectArguments(uuid, sort, String.valueOf(currentPage));
                // Turns the native argument string into the form fields of this POST.
                Map<String, String> params = Function.parseParamMap(args);
                Function.logDebug("Param", url + "?" + params);
                return params;
            }
        };

        // 20 s timeout and one retry; with a backoff multiplier of 1, Volley adds the current
        // timeout to itself, so the retry waits up to 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        // Queued under the "string_req" tag, which selectSort cancels when the sort changes.
        Application.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    // Endpoint and request arguments are provided by the native library
    private native String GetVideoUrl();

    /**
     * Builds the request arguments from the stored UUID, the sort name and the page number given
     * as text.
     */
    private native String GetEffectArguments(String uuid, String sort, String page);
}
