/*
 * DialogFragment base that works in three steps. onCreate sets a no-title style using the theme id
 * from the arguments. onCreateDialog builds a Dialog whose back key calls this fragment's
 * onBackPressed. onCreateView stores the application context and a non-cancelable progress dialog
 * before asking the subclass for its content. The progress helpers pass their work to the main
 * thread through runOnUiThread, so a background thread can show and hide the spinner.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of the library's dialogs. The theme comes from the "android:theme" argument, the
 * subclass builds its content in createView, and the back key goes to onBackPressed.
 */
public abstract class NPDialogBase extends DialogFragment {

    /**
     * Argument key for a theme resource id; if the key is absent or the id is zero, setStyle picks
     * the default theme for STYLE_NO_TITLE.
     */
    public static final String KEY_THEME = "android:theme";

    /**
     * Both fields are set in onCreateView, so they are null before the fragment's view is created.
     */
    protected Context applicationContext;
    protected ProgressDialog progressDialog;

    /**
     * A framework theme without an action bar, full screen when the game's window is.
     */
    public static int getToyDefaultTheme(Activity activity) {
        // Tests the fullscreen bit of the window flags; a game window with FLAG_FULLSCREEN set
        // gets the Fullscreen variant.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
        }
        return android.R.style.Theme_DeviceDefault_Light_NoActionBar;
    }

    public abstract View createView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle also gives theme 0.
        int theme = getArguments() != null ? getArguments().getInt(KEY_THEME, 0) : 0;
        setStyle(STYLE_NO_TITLE, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme returns the theme stored by setStyle in onCreate, which runs before
        // onCreateDialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Sends the back key to the overridable method, which dismisses the fragment
                // unless a subclass overrides it.
                NPDialogBase.this.onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applicationContext = getActivity().getApplicationContext();
        // A new progress dialog is made on each view creation and is tied to the Activity's
        // window.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        return createView();
    }

    public void onBackPressed() {
        dismiss();
    }

    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check keeps repeated calls from showing it twice.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public boolean isShowingProgressDialog() {
        // Not routed through the main thread, so a call from a background thread can see the state
        // from before a posted show or dismiss has run.
        return progressDialog != null && progressDialog.isShowing();
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void showDialog(Activity activity, String tag) {
        // Uses the framework FragmentManager, which matches android.app.DialogFragment.
        show(activity.getFragmentManager(), tag);
    }
}
