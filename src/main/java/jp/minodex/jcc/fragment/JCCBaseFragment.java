/*
 * Base fragment that keeps its title and navigation strings across state saves through Icepick,
 * and gives subclasses shared behaviour that hangs off the view field they assign. Once view is
 * set, each onResume counts taps on it, and every fourth tap shows a logout alert over the
 * activity's content frame if a JCC password is stored. Confirming removes the password and toasts
 * the result, and onPause takes the alert down. It also starts and stops an optional activity
 * indicator inside view, and adds or removes offline and reverse-geocoding overlays when view is a
 * FrameLayout.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import icepick.Icepick;
import icepick.Icicle;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.ixsavel.kcv1.R;

public class JCCBaseFragment extends Fragment {

private static String SAVED_TITLE_KEY = "SAVED_TITLE_KEY";
@Icicle public String navigationTitleText;
@Icicle public String navigationBackText;
@Icicle public String title;
/**
 * Subclasses assign this in onCreateView; the tap handler is skipped and the indicator methods
 * only log while it is null, and the overlay methods act only when it is a FrameLayout.
 */
public View view;
public FrameLayout offline;
public FrameLayout failedReverseGeocoding;
/**
 * Holds the last alert shown so hideAlert can detach it; reset to null once removed.
 */
private LinearLayout alert;
/**
 * Not saved to the Bundle, so a recreated fragment starts counting from zero.
 */
private int tapCounter;

/**
 * Use this factory method to create a new instance of
 * this fragment.
 */
public static JCCBaseFragment newInstance() {
  JCCBaseFragment fragment = new JCCBaseFragment();
  return fragment;
}

// Required empty public constructor
public JCCBaseFragment() {

}

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // Restoring in onCreate puts the title and navigation strings back before subclasses read them
  // in onCreateView and onResume; a null Bundle leaves them unchanged.
  Icepick.restoreInstanceState(this, savedInstanceState);
}

@Override
public void onResume() {
  super.onResume();
  // Attach event handlers.
  if (view != null) {
    // A new listener replaces the old one on each resume, but tapCounter is a field, so taps keep
    // adding up across pause and resume.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        tapCounter++;
        // The fourth tap offers the logout and starts the count again.
        if( tapCounter >= 4 ){
          tapCounter = 0;
          presentLogoutAlert();
        }
      }
    });
  }
}

private void presentLogoutAlert(){
  JCCUserDefaults defaults = JCCUserDefaults.getInstance();
  // With no stored password the fourth tap only resets the count and nothing is shown.
  if( defaults.getJCCAuthenticatePassword() != null ){
    // Present the alert.
    alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.jcc_logout_alert, null);
    Button okButton = (Button)alert.findViewById(R.id.ok_button);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        logout();
      }
    });
    Button cancelButton = (Button)alert.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideAlert();
      }
    });
    FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
    masterLayout.addView(alert);
  }
}

private void logout(){
  // The alert is removed first whatever the outcome; the message defaults to failure and changes
  // only if the removal returns true.
  hideAlert();
  // Remove JCC password.
  String message = getString(R.string.jcc_did_logout_fail);
  if( JCCUserDefaults.getInstance().removeJCCAuthenticatePassword() ){
    message = getString(R.string.jcc_did_logout_succeed);
  }
  Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
}

private void hideAlert(){
  if( alert != null ){
    FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
    masterLayout.removeView(alert);
    alert = null;
  }
}

@Override
public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  Icepick.saveInstanceState(this, outState);
}

@Override
public void onPause() {
  super.onPause();
  // The alert belongs to the activity's content frame, so without this it would stay on screen
  // after the fragment stops being visible.
  hideAlert();
}

@Override
public void onDestroy() {
  super.onDestroy();
}

public void presentIndicator(){
  if( view == null ){
    // Maybe failed to create
    Log.e(AppUtil.getTag(), "View is null.");
  }else{
    // Layouts without activity_indicator_view are allowed; the indicator is then skipped.
    ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);
    if( activityIndicatorView != null ){
      activityIndicatorView.start();
    }
  }
}

public void hideIndicator(){
  if( view == null ){
    // Maybe failed to create
    Log.e(AppUtil.getTag(), "View is null.");
  }else{
    ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);
    if( activityIndicatorView != null ){
      activityIndicatorView.stop();
    }
  }
}

public String getTitle(){
  return title;
}

public void setTitle(String title){
  this.title = title;
}

public void setupOffline(){
  if( view instanceof FrameLayout) {
    // A new overlay is inflated on each call and only the latest is kept in offline.
    offline = (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.core_fragment_offline, null);
    ((FrameLayout)view).addView(offline);
  }
}

public void setupOnline(){
  if( view instanceof FrameLayout) {
    if (offline != null) {
      ((FrameLayout) view).removeView(offline);
    }
    removeFailedReverseGeocodingIfNeeded();
    // Called directly to attach the tap listener again; subclass overrides of onResume run as
    // well.
    onResume();
  }
}

public void removeFailedReverseGeocodingIfNeeded() {
  // The cast relies on view being a FrameLayout, which setupOnline checks before calling.
  if( this.failedReverseGeocoding != null ){
    ((FrameLayout)view).removeView(this.failedReverseGeocoding);
  }
}

public String getNavigationTitleText(){
  return this.navigationTitleText;
}

}
