/*
 * Shows a list of links supplied by JCCLinkAdapter, with a navigation bar that has only a title.
 * Every resume resets the title and builds a fresh adapter. presentWeb and presentApp take a link
 * component. The first pushes a browser fragment onto the parent JCCLinkContainer. The second
 * opens the link with an ACTION_VIEW intent through the main activity, falling back to the
 * component's alternative URL.
 */
package jp.minodex.jcc.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import icepick.Icepick;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.jcc.adapter.JCCLinkAdapter;
import jp.minodex.jcc.json.link.component.JCCJSONLinkComponent;
import jp.ixsavel.kcv1.R;

public class JCCLinkFragment extends JCCBaseFragment
{
    public static JCCLinkFragment newInstance()
    {
        JCCLinkFragment fragment = new JCCLinkFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view is stored in the inherited field and used later by setupNavigation and
        // setupList.
        view = inflater.inflate(R.layout.jcc_list_fragment, null);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setupNavigation();
        // The list gets a new adapter on every resume, so nothing from an earlier adapter carries
        // over.
        setupList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void setupNavigation()
    {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(getTitle());

        View leftButton = navigation.findViewById(R.id.left_button);
        // Both side buttons are hidden on this screen.
        leftButton.setVisibility(View.GONE);

        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);
    }

    private void setupList()
    {
        // getResources and getActivity need an attached fragment, so a detached fragment stops
        // here.
        if (!isAdded())
        {
            return;
        }

        JCCLinkAdapter adapter = new JCCLinkAdapter(this);

        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));

        AmazingListView listView = (AmazingListView) view.findViewById(R.id.listView);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
        listView.setItemsCanFocus(true);
        listView.setAdapter(adapter);
    }

    public void presentWeb(JCCJSONLinkComponent component)
    {
        // These keys become the arguments of the browser fragment. This fragment's title is passed
        // along as the back-button text.
        Bundle bundle = new Bundle();
        bundle.putString("url_string", component.link_url);
        bundle.putString("navigation_back_text", getTitle());
        bundle.putString("navigation_title_text", component.text);

        JCCBrowserFragment fragment = new JCCBrowserFragment();
        fragment.setArguments(bundle);

        // The parent fragment must be a JCCLinkContainer, or this cast throws.
        JCCLinkContainer container = (JCCLinkContainer)getParentFragment();
        container.pushFragment(fragment, true);
    }

    public void presentApp(JCCJSONLinkComponent component)
    {
        // Nothing happens when no main activity is registered in AppConfig.
        if (AppConfig.getInstance().getMainActivity() != null)
        {
            try
            {
                String URLString = component.link_url;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URLString));
                AppConfig.getInstance().getMainActivity().startActivity(intent);
            }
            catch (Exception e)
            {
                Uri uri = Uri.parse(component.alternative_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                AppConfig.getInstance().getMainActivity().startActivity(intent);
            }
        }

    }
}
