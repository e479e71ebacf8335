/*
 * Builds the detail screen for one person's report: a navigation bar titled with the person's name
 * and a sectioned list filled by an adapter. onCreateView must read the "person" and optional
 * "profile_image" arguments before setupNavigation and setupList, because both use them. The
 * person is handed to the adapter only after the list and adapter are wired up.
 */
package jp.minodex.guide.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.SafetyReadAdapter;

/**
 *
 * <B>提供機能:</B>
 * 安否報告詳細画面
 *
 */
public class SafetyReadFragment extends BaseContainerFragment {

    private View view;
    private String navigationTitleText;
    private Person person;
    /**
     * Optional; when null, the adapter is built without an image.
     */
    private Bitmap profileImage;
    private AmazingListView listView;
    private SafetyReadAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.person = getArguments().getParcelable("person");
            this.profileImage = getArguments().getParcelable("profile_image");
        }

        this.view = inflater.inflate(R.layout.safety_read_fragment, null);

        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.requestFocus(); // move focus to the root view.
                // Returning false leaves the touch unconsumed, so normal handling continues after
                // focus moves to the root.
                return false;
            }
        });

        setupNavigation();
        setupList();

        return this.view;
    }

    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout) this.view.findViewById(R.id.navigation);
        View navigationTitle = navigation.findViewById(R.id.navigation_title);

        this.navigationTitleText = getString(R.string.safety_read_initial_title_label);

        // Needs a person from the arguments. An empty full name keeps the default title label.
        if (this.person.getFullName().length() > 0) this.navigationTitleText = this.person.getFullName();

        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(this.navigationTitleText);

        // set back button as leftButton
        View leftButton = navigation.findViewById(R.id.left_button);

        // leftButton button image.
        ImageView imageView = (ImageView) leftButton.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.navigation_back_indicator);

        // leftButton button text.
        TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
        leftButtonText.setText(getString(R.string.safety_result_initial_title_label));

        // back_indicator icon click event.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager =
                        getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction =
                        fragmentManager.beginTransaction();

                // Removes only this fragment, and allows the commit even after state has been
                // saved.
                fragmentTransaction.remove(SafetyReadFragment.this);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        View rightButton = navigation.findViewById(R.id.right_button);

        // rightButton button text.
        TextView buttonText = (TextView) rightButton.findViewById(R.id.title);
        buttonText.setText(getString(R.string.safety_search_navigation_right_label));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button sends a back press to the main activity instead of changing
                // fragments here.
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });
    }

    private void setupList() {
        // The image-less adapter is built first and replaced when a profile image was passed.
        this.adapter = new SafetyReadAdapter(this);

        if (this.profileImage != null) this.adapter = new SafetyReadAdapter(this, this.profileImage);

        // 1 px light-gray dividers between rows.
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
        this.listView = new AmazingListView(getActivity());
        this.listView.setDivider(divider);
        this.listView.setDividerHeight(1);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against the list so its layout params resolve, but not attached; the list pins
        // it as its section header.
        View v = inflater.inflate(R.layout.table_section_view_blue, this.listView, false);
        this.listView.setPinnedHeaderView(v);

        // Lets focusable views inside rows take focus instead of the row itself.
        this.listView.setItemsCanFocus(true);
        this.listView.setAdapter(this.adapter);

        LinearLayout layout = (LinearLayout) this.view.findViewById(R.id.list_layout);
        // Fills the width and wraps its height inside the layout's list container.
        layout.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The person is set last, after the adapter is attached to the list.
        this.adapter.setPerson(this.person);
    }

    /**
     * No response to connectivity changes on this screen.
     */
    @Override
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
    }
}
