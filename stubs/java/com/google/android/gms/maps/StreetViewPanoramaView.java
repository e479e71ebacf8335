// Stand-in for the Google Maps SDK's StreetViewPanoramaView: a plain FrameLayout that hands out a stand-in StreetViewPanorama after onCreate.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnStreetViewPanoramaReadyCallback> waiting = new ArrayList<>();
    private StreetViewPanorama panorama;

    public StreetViewPanoramaView(Context context) {
        super(context);
    }

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetViewPanoramaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The options are ignored in this stub, unlike the SDK, which opens the panorama at their
     * position.
     */
    public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context);
    }

    /** The callback is called from the main looper once the view has been created. */
    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (panorama == null || waiting.isEmpty()) {
            return;
        }
        final List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnStreetViewPanoramaReadyCallback callback : callbacks) {
                    callback.onStreetViewPanoramaReady(panorama);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        if (panorama == null) {
            panorama = new StreetViewPanorama();
        }
        deliver();
    }

    /**
     * This and the other empty lifecycle methods do nothing in this stub, whereas the SDK view
     * forwards each of them to its panorama.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        waiting.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
