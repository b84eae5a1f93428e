/*
 * Hosts the home screen. onCreate builds a side menu, puts a HomeFragment into the main container
 * on first creation only, starts the ad countdown kept in Application's static fields, and
 * schedules an update prompt five seconds later. dispatchTouchEvent sends every touch through the
 * menu. Menu clicks open saved videos, a share chooser, the store page or the privacy policy. Back
 * shows a rate prompt until the user has rated and an exit prompt after that; both prompts can end
 * the whole process. onDestroy drops the pending update prompt and cancels the ad countdown.
 */
package com.velvevel.videostatusmaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvevel.videostatusmaker.Fragment.HomeFragment;
import com.velvevel.videostatusmaker.Reside.ResideMenu;
import com.velvevel.videostatusmaker.Reside.ResideMenuItem;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.Preferences;

/**
 * Main Activity class
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Created in initResideMenu during onCreate. dispatchTouchEvent, replaceFragment and onClick
     * all use it, so none of them may run before onCreate.
     */
    private ResideMenu resideMenu;
    private HomeActivity activity;
    private ResideMenuItem myVideoItem, shareItem, rateItem, policyItem;
    /**
     * Carries the delayed update prompt, so onDestroy can remove it in one call.
     */
    private Handler handler;


    /**
     * Static Timer to manage time for showing ads
     */
    public static CountDownTimer createAdTimer(long milliSec)
    {
        // The if guards only the assignment. While a timer is still running, no new one is built
        // and the existing Application.adTimer is returned unchanged.
        if(Application.isAdTimerFinished)
        Application.adTimer = new CountDownTimer(milliSec, 1000)
        {
            @Override
            public void onFinish()
            {
                Application.isAdTimerFinished = true;
                Application.canShowAd = true;
                Function.logDebug(Function.AD_TAG, "Ads is Show...");
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Each tick marks the timer as running, so createAdTimer cannot replace it until
                // onFinish or cancelAdCounter sets the flag back to true.
                Application.isAdTimerFinished = false;
                Function.logDebug(Function.AD_TAG, "Ad Second : "+millisUntilFinished/1000);
            }
        };

        return Application.adTimer;
    }

    /**
     * Main Replace Fragment for Creating Difference Fragment and working on it
     */
    private void replaceFragment(Fragment fragment)
    {
        // The menu's ignored-view list is emptied before each swap, so entries from the outgoing
        // screen do not carry over. The new fragment replaces whatever is in main_fragment under
        // the tag "fragment".
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment,fragment,"fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Both callbacks are empty; initResideMenu registers this listener with the menu.
     */
    private ResideMenu.MenuStateListener menuListener = new ResideMenu.MenuStateListener()
    {
        @Override
        public void onMenuOpened()
        {

        }

        @Override
        public void onMenuClosed()
        {

        }
    };

    /**
     * Must run after setContentView because it looks up title_bar_left_menu. All four items use
     * this activity as their click handler, and onClick tells them apart by reference.
     */
    private void initResideMenu()
    {
        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D(false);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.63f);
        resideMenu.setSwipeDirectionDisable(1);

        myVideoItem = new ResideMenuItem(this,R.drawable.ic_video,getString(R.string.my_video));
        shareItem = new ResideMenuItem(this,R.drawable.ic_share,getString(R.string.share));
        rateItem = new ResideMenuItem(this,R.drawable.ic_rate,getString(R.string.rate));
        policyItem = new ResideMenuItem(this,R.drawable.ic_policy,getString(R.string.privacy_policy));

        myVideoItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        policyItem.setOnClickListener(this);

        // Every item is added with the value 0; the title bar button below opens the menu with the
        // same value.
        resideMenu.addMenuItem(myVideoItem,0);
        resideMenu.addMenuItem(shareItem,0);
        resideMenu.addMenuItem(rateItem,0);
        resideMenu.addMenuItem(policyItem,0);

        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resideMenu.openMenu(0);
            }
        });
    }

    /**
     * Rate Us Dialog you can find in code
     */
    private void showRateDialog()
    {
        // Can be dismissed with back or an outside touch. Its two buttons either open the store
        // page or exit the app.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

        //show dialog
        dialog.show();

        AppCompatButton btnRateUs,btnCancel;
        btnRateUs = dialog.findViewById(R.id.btnRateUs);
        btnCancel = dialog.findViewById(R.id.btnCancel);

        // IS_RATED is saved only when starting the store page does not throw. A failed launch
        // therefore brings the rate prompt back on the next back press.
        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Function.getAppPackageName())));
                    Preferences.setBoolean(Preferences.RATE_PREF,Preferences.IS_RATED,true);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if(dialog.isShowing())
                    dialog.cancel();
            }
        });

        // Cancel ends the activity and then the whole process, so declining to rate also exits the
        // app.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing())
                    dialog.cancel();
                finish();
                System.exit(0);
            }
        });
    }

    /**
     * Show Exit Dialog you can find the code here
     */
    private void showExitDialog()
    {
        // Back and outside touches cannot dismiss it. Yes ends the process, and No only closes the
        // dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

        //show dialog
        dialog.show();

        AppCompatButton btnYes,btnNo;
        btnYes = dialog.findViewById(R.id.btnYes);
        btnNo = dialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing())
                    dialog.cancel();
                finish();
                System.exit(0);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing())
                    dialog.cancel();
            }
        });
    }


    /**
     * Offers a store update when the installed version name differs from the one saved in
     * preferences, and shows the saved title and message. It is reached only through the delayed
     * post in onCreate.
     */
    private void showUpdateDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(window.getAttributes());
        // Unlike the rate and exit dialogs, this one sizes its width to its content.
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

        //Get Version name
        String currentVersion = Function.getVersionName(this);
        //Get Saved Version name
        String savedVersion = Preferences.getString(Preferences.PREFERENCE_FILE,Preferences.KEY_VERSION_CODE);
        //Get Saved Title name
        String updateTitle = Preferences.getString(Preferences.PREFERENCE_FILE,Preferences.KEY_VERSION_TITLE);
        //Get Save Message
        String updateMessage = Preferences.getString(Preferences.PREFERENCE_FILE,Preferences.KEY_VERSION_DESC);
        // Equal names, ignoring case, skip the dialog. A null saved version shows it, because
        // equalsIgnoreCase(null) returns false.
        if(!currentVersion.equalsIgnoreCase(savedVersion))
            //show dialog
            dialog.show();

        TextView txtTitle, txtDescription;
        AppCompatButton btnLater,btnUpdate;

        //View Init
        txtTitle = dialog.findViewById(R.id.txtTitle);
        // The views are found and filled after show(). That works because setContentView has
        // already inflated them; when the dialog is not shown, this setup still runs and is never
        // displayed.
        txtDescription = dialog.findViewById(R.id.txtDescription);
        btnLater = dialog.findViewById(R.id.btnLater);
        btnUpdate = dialog.findViewById(R.id.btnUpdate);

        txtTitle.setText(updateTitle);
        txtDescription.setText(updateMessage);

        btnLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(dialog.isShowing())
                    dialog.cancel();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Function.getAppPackageName())));
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if(dialog.isShowing())
                    dialog.cancel();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch goes to the menu first rather than straight to the activity's views. This is
        // why resideMenu must exist before the first touch arrives.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        // Never calls super, so back alone does not finish this screen. The IS_RATED flag in
        // RATE_PREF picks which prompt appears.
        if(Preferences.getBoolean(Preferences.RATE_PREF,Preferences.IS_RATED))
            showExitDialog();
        else
            showRateDialog();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view)
    {
        // Items are matched by identity against the fields set in initResideMenu. Any other view
        // falls through, and only the menu is closed.
        if (view==myVideoItem)
        {
            Intent myIntent = new Intent(this, SavedActivity.class);
            startActivity(myIntent);
        }
        else if (view==shareItem)
        {
            String message = String.format(getString(R.string.share_video),"https://play.google.com/store/apps/details?id="+ Function.getAppPackageName());
            Intent intent= new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, message);

            // A chooser lets the user pick the receiving app each time, and the text carries the
            // store link for this package.
            Intent shareIntent = Intent.createChooser(intent, "Share Vidora");
            startActivity(shareIntent);
        }
        else if (view==rateItem)
        {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Function.getAppPackageName())));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if (view==policyItem)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.privacy_policy_url)));
            startActivity(intent);
        }

        // Close Menu
        resideMenu.closeMenu();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        activity = this;
        initResideMenu();

        // On recreation the fragment manager restores the existing fragment, so a new HomeFragment
        // is added only on the first creation.
        if (savedInstanceState==null)
        {
            replaceFragment(new HomeFragment());
        }

        // createAdTimer may return the timer that is already running rather than a new one;
        // start() is called on whichever it returns.
        createAdTimer(Application.adTimerDuration).start();

        // After 5 Second Call show Update Dialog
        handler = new Handler();
        // The update check is delayed 5000 ms after creation; onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showUpdateDialog();
            }
        }, 5000);

        Function.initialize(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every callback and message stops the update prompt from opening after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);

        //Cancel Ads timer while Call onDestroy method
        cancelAdCounter();
    }

    /**
     * Setting isAdTimerFinished lets the next createAdTimer call build a fresh timer. canShowAd
     * keeps whatever value it had.
     */
    private void cancelAdCounter() {
        if(Application.adTimer!=null)
        {
            Application.adTimer.cancel();
            Application.isAdTimerFinished = true;
            Function.logDebug(Function.AD_TAG, "******** AdCounter Cancel ********");
        }
    }
}
