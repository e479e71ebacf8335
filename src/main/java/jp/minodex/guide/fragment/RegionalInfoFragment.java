/*
 * Shows area information as a list while the main activity reports a network connection, and
 * CoreFragment's offline view otherwise. onCreateView inflates the layout, makes touches on the
 * root take focus, and sets the navigation bar to a title with no side buttons. onResume calls
 * AppUtil.gaiSend with the screen label, then picks setupList or setupOffline; this check repeats
 * on every resume. view, navigationTitleText and offline are inherited from CoreFragment.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.RegionalInfoAdapter;

public class RegionalInfoFragment extends CoreFragment {

    /** リスト */
    private AmazingListView listView;

    /** アダプタ */
    private RegionalInfoAdapter adapter;

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ビュー生成
        view = inflater.inflate(R.layout.regional_info_fragment, null);

        // イベント
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so it still reaches other handlers
                // after focus moves to the root.
                RegionalInfoFragment.this.view.requestFocus();
                return false;
            }
        });

        setupNavigation();  // セットアップナビゲーション

        return view;
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, not only when the fragment is first created.
        AppUtil.gaiSend(getActivity(), "エリア情報");

        // リスト設定
        if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
            // Each call creates a new adapter and list and replaces the list in list_layout.
            setupList();
        } else {
            // Also taken when getMainActivity() is null.
            setupOffline();
        }
    }

    /**
     * ナビゲーションセットアップ
     */
    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        // タイトル
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        navigationTitleText = getString(R.string.regional_info_initial_title_label);
        TextView title = (TextView)navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        // 左ボタン
        View leftButton = navigation.findViewById(R.id.left_button);
        // GONE hides both side buttons and also frees the space they would take.
        leftButton.setVisibility(View.GONE);

        // 右ボタン
        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * セットアップリスト
     */
    public void setupList() {

        // アダプタ設定
        adapter = new RegionalInfoAdapter(this);

        // Divider
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));

        // リスト生成
        if (listView != null) {
            ((LinearLayout)view.findViewById(R.id.list_layout)).removeView(listView);
        }
        // The list is built in code with a new adapter that holds this fragment, not taken from
        // the layout.
        listView = new AmazingListView(getActivity());
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        // The pinned header is inflated with listView as parent only for its layout params; false
        // keeps it from being attached.
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue, listView, false));
        // Lets focusable views inside rows take focus.
        listView.setItemsCanFocus(true);

        // リストアダプタ設定
        listView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.list_layout);
        // The list fills the layout's width and wraps its height.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * オフライン対応
     */
    @Override
    public void setupOffline() {
        // super.setupOffline must run first, since the lines below look inside the inherited
        // offline view.
        super.setupOffline();

        View offlineNavigation = offline.findViewById(R.id.navigation);


        // タイトル
        View offlineNavigationTitle = offlineNavigation.findViewById(R.id.navigation_title);
        TextView offlineTitle = (TextView)offlineNavigationTitle.findViewById(R.id.title);
        offlineTitle.setText(getString(R.string.regional_info_initial_title_label));
    }
}
