// Stand-in for the Google Maps SDK's MapView: a plain FrameLayout that holds a stand-in GoogleMap from onCreate on.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
    }

    /** @return null until onCreate has been called */
    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    /** A finger dragged over the map pans it by the dragged distance while its gestures are enabled. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only one-finger pans happen here; pinch, rotate and tilt gestures do nothing, unlike the
        // real map.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && map != null
                && map.getUiSettings().isAllGesturesEnabled()) {
            map.drag(ev.getX() - lastX, ev.getY() - lastY);
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    public void onResume() {
    }

    /** As the SDK does when the map is first laid out, the map reports its camera once. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null && oldw == 0 && oldh == 0 && w > 0 && h > 0) {
            map.laidOut();
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (map != null) {
            map.shutdown();
        }
    }

    public void onLowMemory() {
    }
}
