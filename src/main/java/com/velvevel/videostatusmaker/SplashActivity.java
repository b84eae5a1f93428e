/*
 * Runs the start-up steps before the main screens. It asks for storage read and write permissions,
 * then, if a network is present, posts a request whose URL and parameters come from native
 * methods. The decoded JSON reply picks an outcome by its success code. One outcome stores tokens
 * and version details, starts a logo download and moves on after two seconds. Another shows a
 * message. A third swaps the splash for an emergency screen whose button opens a link. Without
 * permission or network the screen stays as it is.
 */
package com.velvevel.videostatusmaker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyLog;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.NetworkUtils;
import com.velvevel.videostatusmaker.Utils.Preferences;
import com.velvevel.videostatusmaker.Utils.ResponseKeys;

import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

	@BindView(R.id.layoutRegular)
	LinearLayout layoutRegular;
	@BindView(R.id.layoutEmergency)
	LinearLayout layoutEmergency;
	@BindView(R.id.layoutHeader)
	LinearLayout layoutHeader;
	@BindView(R.id.txtTitle)
	TextView txtTitle;
	@BindView(R.id.txtHeader)
	TextView txtHeader;
	@BindView(R.id.txtDescription)
	TextView txtDescription;
	@BindView(R.id.btnUpdate)
	AppCompatButton btnUpdate;

	/**
	 * This is the PRDownloader job id for the logo. It is reset to 0 after cancel or error and is
	 * checked so that a running job is not started again.
	 */
	private int downloadId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		ButterKnife.bind(this);

		// The request waits for permission. Without it, the request starts from
		// onRequestPermissionsResult once both permissions are granted.
		if (hasStoragePermission()) {
			Function.logDebug("Permission", "Permission already granted.");

			startRequest();
		} else {

			requestStoragePermission();
		}
	}


	private void startRequest() {

		// With no network, only a toast is shown, and nothing retries.
		if (NetworkUtils.isNetworkAvailable(this)) {
			fetchStartData();
		} else {
			Toast.makeText(SplashActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	private void showPermissionDialog(DialogInterface.OnClickListener okListener) {
		// Cancel has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setMessage("You need to allow access to the permissions").setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 300 is the request code used by both permission requests in this class.
		if (requestCode == 300) {

			if (grantResults.length > 0) {

				// Indexes 0 and 1 follow the READ then WRITE order of the request arrays.
				boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

				if (readPermission && writePermission) {
					Function.logDebug("Permission", "Permission Granted, Now you can access Read State Permission Data.");

					startRequest();
				} else {
					Function.logDebug("Permission", "Permission Denied, You cannot access Read State Permission Data.");

					// On API 23 and up, the dialog is offered only while the system would still
					// show a rationale. Otherwise nothing more happens, and the splash stays.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							showPermissionDialog(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
									}
								}
							});
						}
					}
				}
			}
		}
	}

	private void fetchStartData() {

		// The token is stored before the request. getParams reads the stored value back and, if it
		// comes back null, uses the argument builder without it.
		final String strFCM = FirebaseInstanceId.getInstance().getToken();
		Preferences.putString(Preferences.PREFERENCE_FILE, Preferences.KEY_FCM_TOKEN, strFCM);

		final String strUrl = GetStartUrl();

		StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Function.logDebug(strUrl, "_Response" + response);

				try {

					// The body passes through Function.decode before JSON parsing. A
					// missing key throws, is caught below, and leaves the splash unchanged.
					JSONObject jResponse = new JSONObject(Function.decode(response));
					Function.logDebug(strUrl, "_Response_Orignal" + Function.decode(response));
					int success = jResponse.getInt("success");

					if (success == 101) {
						String strWatermark = jResponse.getString("watermark");

						// The logo download starts before the remaining keys are read, so if one
						// of them is missing, the download still runs but the screen does not move
						// on.
						startDownload(strWatermark);

						String strToken = jResponse.getString("token");
						Preferences.putString(Preferences.PREFERENCE_FILE, Preferences.KEY_TOKEN, strToken);

						String str_PACKAGE = jResponse.getString("package");
						Preferences.putString(Preferences.PREFERENCE_FILE, Preferences.KEY_PACKAGE, str_PACKAGE);

						String str_VERSION_CODE = jResponse.getString("version_code");
						String str_VERSION_TITLE = jResponse.getString("version_title");
						String str_VERSION_DESC = jResponse.getString("version_desc");

						Preferences.putString(Preferences.PREFERENCE_FILE, Preferences.KEY_VERSION_CODE, str_VERSION_CODE);
						Preferences.putString(Preferences.PREFERENCE_FILE, Preferences.KEY_VERSION_TITLE, str_VERSION_TITLE);
						Preferences.putString(Preferences.PREFERENCE_FILE, Preferences.KEY_VERSION_DESC, str_VERSION_DESC);

						// After a fixed 2000 ms delay, the splash opens the next screen and
						// finishes. The launching intent's isNotify extra chooses
						// PreviewVideoActivity, with mJoData passed on, or HomeActivity.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								boolean isNotify = getIntent().getBooleanExtra("isNotify", false);
								Function.logDebug("SplashActivity", "isNotify : " + isNotify);

								if (isNotify) {
									Intent intent = new Intent(SplashActivity.this, PreviewVideoActivity.class);
									intent.putExtra("mJoData", getIntent().getSerializableExtra("mJoData"));
									intent.putExtra("isNotify", true);

									startActivity(intent);
								} else {
									startActivity(new Intent(SplashActivity.this, HomeActivity.class));

								}

								finish();
							}
						}, 2000);

					} else if (success == 102) {
						Function.logDebug("Response", "Category :" + response);

						// In this branch the splash stays open and only shows a long toast.
						String str_Message = jResponse.getString("message");
						Toast.makeText(SplashActivity.this, str_Message, Toast.LENGTH_LONG).show();

					} else if (success == 103) {
						// Emergency screen sent by the server, "NA" hides a part
						Function.logDebug("Response", "Category :" + response);

						layoutRegular.setVisibility(View.GONE);

						layoutEmergency.setVisibility(View.VISIBLE);

						String str_Header = jResponse.getString(ResponseKeys.HEADER);
						String str_Title = jResponse.getString(ResponseKeys.TITLE);
						String str_Desc = jResponse.getString(ResponseKeys.DESCRIPTION);

						txtHeader.setText(str_Header);
						txtTitle.setText(str_Title);
						txtDescription.setText(str_Desc);

						// The comparison ignores case, so "na" also hides the part.
						if (str_Header.equalsIgnoreCase("NA")) {

							layoutHeader.setVisibility(View.GONE);
						}

						if (str_Title.equalsIgnoreCase("NA")) {

							txtTitle.setVisibility(View.GONE);
						}

						if (str_Desc.equalsIgnoreCase("NA")) {

							txtDescription.setVisibility(View.GONE);
						}

						btnUpdate.setText(jResponse.getString(ResponseKeys.BUTTON));

						final String str_Url = jResponse.getString(ResponseKeys.URL);

						btnUpdate.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// A malformed link, or no app that can view it, is caught here, so
								// the tap has no visible effect.
								try {

									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_Url));

									startActivity(intent);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
					}


				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Function.logDebug("Error", "*error:" + error.getMessage() + "\n" + error + "\n" + error.getLocalizedMessage() + "\n" + error.fillInStackTrace().getLocalizedMessage());

				VolleyLog.e("Error: ", "*Error: " + error.getMessage() + "\t" + error);

				Toast toast;
				// A timeout gets a short fixed text, and other errors show the error's own
				// message.
				if (error instanceof TimeoutError) {

					toast = Toast.makeText(SplashActivity.this, "Time Out", Toast.LENGTH_SHORT);
				} else {

					toast = Toast.makeText(SplashActivity.this, error.getMessage(), Toast.LENGTH_LONG);
				}

				toast.show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				String strMap;

				if (Preferences.getString(Preferences.PREFERENCE_FILE, Preferences.KEY_FCM_TOKEN) == null) {
					strMap = GetStartArguments(Function.getDeviceInfo(), String.valueOf(Build.MODEL), String.valueOf(Build.BRAND));
				} else {
					strMap = GetStartArgumentsFcm(Function.getDeviceInfo(), String.valueOf(Build.MODEL), String.valueOf(Build.BRAND), Preferences.getString(Preferences.PREFERENCE_FILE, Preferences.KEY_FCM_TOKEN));
				}

				Map<String, String> map = Function.parseParamMap(strMap);
				Function.logDebug("Param", strUrl + "?" + map);

				return map;
			}
		};

		// The first try times out after 20 s, and one retry is allowed. Volley adds timeout times
		// multiplier before retrying, so the retry waits up to 40 s.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));

		Application.getInstance().addToRequestQueue(request, "string_req");
	}


	private boolean hasStoragePermission() {

		int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
	}

	private void requestStoragePermission() {

		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
	}


	/**
	 * A running job is left alone and a paused one is resumed. Otherwise a new download of the
	 * given URL is saved as logo.png under Function.getLogoPath(true).
	 */
	private void startDownload(String watermarkUrl) {
		if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
			return;
		}
		if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
			PRDownloader.resume(downloadId);
			return;
		}


		downloadId = PRDownloader.download(watermarkUrl, Function.getLogoPath(true), "logo.png").build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
			@Override
			public void onStartOrResume() {
			}
		}).setOnPauseListener(new OnPauseListener() {
			@Override
			public void onPause() {
			}
		}).setOnCancelListener(new OnCancelListener() {
			// Cancel and error both reset downloadId and finish the splash activity.
			@Override
			public void onCancel() {
				Function.logDebug("DownloadVideo", "OnCancelListener");

				downloadId = 0;

				finish();
			}
		}).setOnProgressListener(new OnProgressListener() {
			@Override
			public void onProgress(Progress progress) {

				// Progress is computed in long arithmetic, so 512 of 2048 bytes logs 25.
				Function.logDebug("Progress", "Progress Image:" + progress.currentBytes * 100 / progress.totalBytes);
			}
		}).start(new OnDownloadListener() {
			@Override
			public void onDownloadComplete() {
				Function.logDebug("DownloadVideo", "Download Complete Successfully");
			}

			@Override
			public void onError(com.downloader.Error error) {
				Function.logDebug("DownloadVideo", "Download Video Error : " + error.toString());


				downloadId = 0;

				finish();
			}
		});
	}


	/**
	 * These native methods supply the endpoint URL and the argument strings, and fetchStartData
	 * and getParams are their only callers here.
	 */
	private native String GetStartUrl();

	private native String GetStartArguments(String deviceInfo, String model, String brand);

	private native String GetStartArgumentsFcm(String deviceInfo, String model, String brand, String strFcm);

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("SplashActivity", "InstallReceiver onStart----");
		// Start and stop are reported to Google Analytics in pairs with onStop, so the time the
		// screen is visible is tracked.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("SplashActivity", "InstallReceiver onStop----");

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
