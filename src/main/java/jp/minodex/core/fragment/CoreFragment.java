/*
 * Base fragment whose helpers all act on the root view held in the public view field, which must
 * be assigned before any of them runs. The indicator helpers start or stop an
 * ActivityIndicatorView found by id inside that root. The panel helpers inflate overlays for a
 * failed reverse geocoding or an offline state, keep them in the failedReverseGeocoding and
 * offline fields, and add them only when the root is a FrameLayout. setupOnline removes both
 * overlays and re-runs onResume.
 */
package jp.minodex.core.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.ixsavel.kcv1.R;

public class CoreFragment extends Fragment {
    /**
     * Root view that every helper searches and adds overlays to; nothing in this class assigns it.
     */
    public View view;

    public FrameLayout failedReverseGeocoding;
    public FrameLayout offline;

    /**
     * Copied into the overlay's navigation title each time setupFailedReverseGeocoding runs, so
     * set it before that call; later changes do not update a panel already shown.
     */
    public String navigationTitleText;

    /**
     * アクティビティインジケータを表示する
     */
    public void presentIndicator() {
        // A null root is logged at error level and nothing else happens.
        if(view == null) {
            Log.e(AppUtil.getTag(), "View is null.");

        } else {
            ActivityIndicatorView activityIndicatorView =
                    (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);

            // A layout without the indicator id is ignored silently, unlike a null root, which is
            // logged.
            if(activityIndicatorView != null) {
                activityIndicatorView.start();
            }
        }
    }

    /**
     * アクティビティインジケータを非表示にする
     */
    public void hideIndicator() {
        if(view == null) {
            Log.e(AppUtil.getTag(), "View is null.");

        } else {
            ActivityIndicatorView activityIndicatorView =
                    (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);

            if(activityIndicatorView != null) {
                activityIndicatorView.stop();
            }
        }
    }

    public String getNavigationTitleText() {
        return navigationTitleText;
    }

    public void removeFailedReverseGeocodingIfNeeded() {
        // Only the most recent panel is tracked, so this removes the one
        // setupFailedReverseGeocoding last added; the field keeps its reference after removal.
        if(failedReverseGeocoding != null) {
            ((FrameLayout)view).removeView(failedReverseGeocoding);
        }
    }

    public void setupFailedReverseGeocoding(String errorMessage) {
        if(view instanceof FrameLayout) {
            if(getActivity() != null && getActivity().getLayoutInflater() != null) {
                // Dropping the earlier panel first keeps at most one error overlay in the root,
                // even when this runs for several failures in a row.
                removeFailedReverseGeocodingIfNeeded();
                // FailedReverseGeocoding のセットアップ
                failedReverseGeocoding =
                        (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.failed_reverse_geocoding, null);

                final LinearLayout navigationTitle =
                        (LinearLayout)failedReverseGeocoding.findViewById(R.id.navigation_title);
                final TextView titleText =
                        (TextView)navigationTitle.findViewById(R.id.title);
                titleText.setText(CoreFragment.this.navigationTitleText);

                // ステータスに応じたエラー画像の設定
                int resource = R.drawable.failed_reverse_geocoding;
                // The status string picks the image: for example "ZERO_RESULTS" gives the
                // zero-results drawable, while null or an unlisted status such as "UNKNOWN_ERROR"
                // keeps the generic one.
                if(errorMessage != null) {
                    if(errorMessage.equals("ZERO_RESULTS")) {
                        resource = R.drawable.failed_reverse_geocoding_zero_results;

                    } else if(errorMessage.equals("OVER_QUERY_LIMIT")) {
                        resource = R.drawable.failed_reverse_geocoding_over_query_limit;

                    } else if(errorMessage.equals("REQUEST_DENIED")) {
                        resource = R.drawable.failed_reverse_geocoding_request_denied;

                    } else if(errorMessage.equals("INVALID_REQUEST")) {
                        resource = R.drawable.failed_reverse_geocoding_invalid_request;
                    }
                }

                // This local is also named view and hides the field, which is why the root is
                // reached below through CoreFragment.this.
                final ImageView view =
                        (ImageView)failedReverseGeocoding.findViewById(R.id.error_image);
                // The panel is then added as the root's last child, so the FrameLayout draws it
                // above the existing content.
                view.setImageResource(resource);

                ((FrameLayout)CoreFragment.this.view).addView(failedReverseGeocoding);
            }
        }
    }

    public void setupOffline() {
        if(view instanceof FrameLayout && getActivity() != null) {
            // Each call inflates and adds a new panel, and only the latest one stays in the field.
            // Any earlier panel is removed first, so setupOnline can always clear the overlay.
            if(offline != null) {
                ((FrameLayout)view).removeView(offline);
            }
            offline =
                    (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.core_fragment_offline, null);

            ((FrameLayout)view).addView(offline);
        }
    }

    public void setupOnline() {
        if(view instanceof FrameLayout) {
            if(offline != null) {
                ((FrameLayout)view).removeView(offline);
            }

            // The error overlay is cleared as well, so neither panel stays on screen when onResume
            // redraws.
            removeFailedReverseGeocodingIfNeeded();

            // 現在の画面を再描画
            this.onResume();
        }
    }
}
