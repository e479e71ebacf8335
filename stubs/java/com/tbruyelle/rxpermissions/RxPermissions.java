// Stand-in for RxPermissions: asks a FragmentActivity for runtime permissions through a headless fragment and emits whether all were granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    static final String FRAGMENT_TAG = "RxPermissionsStandIn";
    static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    private RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** @param activity a FragmentActivity, whose fragment manager receives the permission result */
    public static RxPermissions getInstance(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("This stand-in asks through a FragmentActivity");
        }
        return new RxPermissions((FragmentActivity) activity);
    }

    /** On subscription: true at once when every permission is held, else asks the user and emits whether all were granted. */
    public Observable<Boolean> request(final String... permissions) {
        // With no permissions given, this emits true at once in this stub, whereas RxPermissions
        // throws IllegalArgumentException for an empty request.
        return Observable.defer(() -> {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                return Observable.just(true);
            }
            AsyncSubject<Boolean> result = AsyncSubject.create();
            PermissionFragment fragment = new PermissionFragment();
            fragment.result = result;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            fragment.requestPermissions(permissions, REQUEST_CODE);
            return result;
        });
    }

    /** Receives the activity's permission result and removes itself. */
    public static class PermissionFragment extends Fragment {
        AsyncSubject<Boolean> result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            boolean granted = grantResults.length == permissions.length && grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            AsyncSubject<Boolean> done = result;
            result = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            done.onNext(granted);
            done.onCompleted();
        }
    }
}
