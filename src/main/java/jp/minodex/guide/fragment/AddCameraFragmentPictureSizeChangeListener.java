/*
 * Connects the camera view's picture-size callback to HomeFragment. The width and height fixed
 * when the listener is built are passed, with the list the view supplies, to
 * _lambda$addCameraFragment$50. Whatever Camera.Size that method returns goes straight back to the
 * view.
 */
package jp.minodex.guide.fragment;

import android.hardware.Camera;

import java.util.List;

import jp.ogwork.camerafragment.camera.CameraSurfaceView;

final class AddCameraFragmentPictureSizeChangeListener implements CameraSurfaceView.OnPictureSizeChangeListener {
    private final HomeFragment fragment;
    private final int width;
    private final int height;

    private AddCameraFragmentPictureSizeChangeListener(HomeFragment homeFragment, int width, int height) {
        this.fragment = homeFragment;
        this.width = width;
        this.height = height;
    }

    /**
     * Each call builds a new listener, so each camera setup keeps its own width and height.
     */
    public static CameraSurfaceView.OnPictureSizeChangeListener lambdaFactory$(HomeFragment homeFragment, int width, int height) {
        return new AddCameraFragmentPictureSizeChangeListener(homeFragment, width, height);
    }

    @Override
    public Camera.Size onPictureSizeChange(List list) {
        return this.fragment._lambda$addCameraFragment$50(this.width, this.height, list);
    }
}
