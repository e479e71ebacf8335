// Stand-in for camerafragment's CameraSurfaceView: a plain SurfaceView that shows the camera preview while its surface exists, asking its listeners for the preview and picture sizes.
package jp.ogwork.camerafragment.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "StandInCameraSurface";

    public interface OnPreviewSizeChangeListener {
        /** Picks the preview size from those the camera supports. */
        Camera.Size onPreviewSizeChange(List<Camera.Size> supportedPreviewSizeList);

        /** Told the preview size in use. */
        void onPreviewSizeChanged(Camera.Size size);
    }

    public interface OnPictureSizeChangeListener {
        /** Picks the picture size from those the camera supports. */
        Camera.Size onPictureSizeChange(List<Camera.Size> supportedPictureSizeList);
    }

    private final int cameraFacing;
    private Camera camera;
    private OnPreviewSizeChangeListener onPreviewSizeChangeListener;
    private OnPictureSizeChangeListener onPictureSizeChangeListener;

    public CameraSurfaceView(Context context, int cameraFacing) {
        super(context);
        this.cameraFacing = cameraFacing;
        getHolder().addCallback(this);
    }

    public void setOnPreviewSizeChangeListener(OnPreviewSizeChangeListener listener) {
        onPreviewSizeChangeListener = listener;
    }

    public void setOnPictureSizeChangeListener(OnPictureSizeChangeListener listener) {
        onPictureSizeChangeListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = openCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (onPictureSizeChangeListener != null) {
                Camera.Size picture = onPictureSizeChangeListener.onPictureSizeChange(parameters.getSupportedPictureSizes());
                if (picture != null) {
                    parameters.setPictureSize(picture.width, picture.height);
                }
            }
            Camera.Size preview = null;
            if (onPreviewSizeChangeListener != null) {
                preview = onPreviewSizeChangeListener.onPreviewSizeChange(parameters.getSupportedPreviewSizes());
                if (preview != null) {
                    parameters.setPreviewSize(preview.width, preview.height);
                }
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (preview != null && onPreviewSizeChangeListener != null) {
                onPreviewSizeChangeListener.onPreviewSizeChanged(preview);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Camera preview failed", e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == cameraFacing) {
                try {
                    return Camera.open(id);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Camera " + id + " could not be opened", e);
                    return null;
                }
            }
        }
        Log.w(TAG, "No camera faces " + cameraFacing);
        return null;
    }

    void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
