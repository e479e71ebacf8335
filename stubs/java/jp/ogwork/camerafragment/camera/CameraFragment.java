// Stand-in for camerafragment's CameraFragment: a plain support Fragment holding one CameraSurfaceView for the camera named by the "cameraFacing" argument.
package jp.ogwork.camerafragment.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class CameraFragment extends Fragment {
    public static final String BUNDLE_KEY_CAMERA_FACING = "cameraFacing";

    private CameraSurfaceView surfaceView;
    private CameraSurfaceView.OnPreviewSizeChangeListener onPreviewSizeChangeListener;
    private CameraSurfaceView.OnPictureSizeChangeListener onPictureSizeChangeListener;
    private int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public CameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int facing = getArguments() != null
                ? getArguments().getInt(BUNDLE_KEY_CAMERA_FACING, Camera.CameraInfo.CAMERA_FACING_BACK)
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        FrameLayout frame = new FrameLayout(getActivity());
        surfaceView = new CameraSurfaceView(getActivity(), facing);
        surfaceView.setOnPreviewSizeChangeListener(onPreviewSizeChangeListener);
        surfaceView.setOnPictureSizeChangeListener(onPictureSizeChangeListener);
        frame.addView(surfaceView, new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.CENTER));
        return frame;
    }

    @Override
    public void onDestroyView() {
        if (surfaceView != null) {
            surfaceView.releaseCamera();
            surfaceView = null;
        }
        super.onDestroyView();
    }

    public void setOnPreviewSizeChangeListener(CameraSurfaceView.OnPreviewSizeChangeListener listener) {
        onPreviewSizeChangeListener = listener;
        if (surfaceView != null) {
            surfaceView.setOnPreviewSizeChangeListener(listener);
        }
    }

    public void setOnPictureSizeChangeListener(CameraSurfaceView.OnPictureSizeChangeListener listener) {
        onPictureSizeChangeListener = listener;
        if (surfaceView != null) {
            surfaceView.setOnPictureSizeChangeListener(listener);
        }
    }

    /** Sizes the camera surface to width x height pixels, centred in the fragment. */
    public void setLayoutBounds(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
        if (surfaceView != null) {
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }
    }

    /** The largest preview size that fits the bounds (turned either way); the smallest when none fits. */
    public Camera.Size choosePreviewSize(List<Camera.Size> sizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        return chooseSize(sizes, minWidth, minHeight, maxWidth, maxHeight);
    }

    /** The largest picture size that fits the bounds (turned either way); the smallest when none fits. */
    public Camera.Size choosePictureSize(List<Camera.Size> sizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        return chooseSize(sizes, minWidth, minHeight, maxWidth, maxHeight);
    }

    /** A bound of 0 or less is no bound. */
    static Camera.Size chooseSize(List<Camera.Size> sizes, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            if (smallest == null || area(size) < area(smallest)) {
                smallest = size;
            }
            boolean fits = fits(size.width, size.height, minWidth, minHeight, maxWidth, maxHeight)
                    || fits(size.height, size.width, minWidth, minHeight, maxWidth, maxHeight);
            if (fits && (best == null || area(size) > area(best))) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    private static boolean fits(int width, int height, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        return (minWidth <= 0 || width >= minWidth) && (minHeight <= 0 || height >= minHeight)
                && (maxWidth <= 0 || width <= maxWidth) && (maxHeight <= 0 || height <= maxHeight);
    }

    private static long area(Camera.Size size) {
        return (long) size.width * size.height;
    }
}
