/*
 * Shows a list of accounts fetched from the network, led by a fixed caution entry, each with a
 * profile image loaded in the background. The constructor starts the fetch at once; on success the
 * accounts are stored, one download thread per image is started, and the row list is rebuilt
 * through the handler. Finished images are appended to a shared list of URL and bitmap pairs that
 * getAmazingView searches when binding each row. Tapping a row pushes a browser fragment onto the
 * parent container.
 */
package jp.minodex.jcc.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.minodex.guide.fragment.TwitterBrowserFragment;
import jp.minodex.jcc.fragment.JCCTwitterFragment;
import jp.minodex.jcc.json.twitter.component.JCCJSONTwitterComponent;
import jp.minodex.jcc.net.JCCTwitterFetcher;
import jp.ixsavel.kcv1.R;

public class JCCTwitterAdapter extends CoreAdapter {

    /**
     * Null until the fetch succeeds; generateDataSource and loadProfileImages iterate it only
     * after it is set.
     */
    JCCJSONTwitterComponent[] accounts;

    /**
     * URL and bitmap pairs in download-finish order; rows match them by URL, and every add happens
     * inside a runnable posted to the handler.
     */
    List<Pair<String, Bitmap>> profileImages;

    public JCCTwitterAdapter(Fragment fragment) {
        super(fragment);
        if (profileImages == null) profileImages = new ArrayList<>();
        // Callbacks may arrive off the main thread, so view work is posted to the handler; a
        // failure is only logged and leaves the list empty.
        JCCTwitterFetcher fetcher = new JCCTwitterFetcher((CoreFragment) fragment, new JCCTwitterFetcher.FetchListener() {
            @Override
            public void onSuccess(JCCJSONTwitterComponent[] response) {
                accounts = response;
                // Downloads start before the rows exist; each finished image calls
                // notifyDataSetChanged so icons appear as they arrive.
                loadProfileImages();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((JCCTwitterFragment) JCCTwitterAdapter.this.fragment).hideIndicator();
                        generateDataSource();
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed(Exception exception) {
                Log.e(AppUtil.getTag(), exception == null ? "No exception" : exception.getMessage() == null ? "No message." : exception.getMessage());
            }
        });
        fetcher.fetch();
    }


    private void loadProfileImages() {
        for (final JCCJSONTwitterComponent account : accounts) {
            String URLString = account.profile_image_url;
            // An account with an empty image URL gets no download and later shows no icon.
            if (URLString.length() < 1) continue;
            Log.e(AppUtil.getTag(), URLString);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = HttpClient.getImage(URLString);
                        final Pair pair = new Pair(account.profile_image_url, bitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                profileImages.add(pair);
                                notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        Log.e(AppUtil.getTag(), "Exception occured.", e);
                        // A failed download leaves its URL out of profileImages, so that row hides
                        // its icon.
                        fetchFailure(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Rebuilds dataSource as one section: position 0 is the caution entry made from string
     * resources, followed by the fetched accounts in response order. Any exception is printed and
     * leaves dataSource empty, since the section is added last.
     */
    private void generateDataSource() {
        try {
            dataSource.clear();
            List<JCCTwitterItem> items = new ArrayList<>();

            JCCJSONTwitterComponent cautionItem = new JCCJSONTwitterComponent();
            cautionItem.account_name = fragment.getString(R.string.jcc_twitter_caution_title);
            cautionItem.timeline_url = fragment.getString(R.string.jcc_twitter_caution_url);
            JCCTwitterItem cautionWrapper = new JCCTwitterItem();
            cautionWrapper.setAccount(cautionItem);

            items.add(cautionWrapper);

            for (JCCJSONTwitterComponent account : accounts) {
                JCCTwitterItem item = new JCCTwitterItem();
                item.setAccount(account);
                items.add(item);
            }

            Pair section = new Pair(fragment.getString(R.string.twitter_section_label), items);
            dataSource.add(section);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        if (res == null) res = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        final JCCTwitterItem item = (JCCTwitterItem) getItem(position);

        TextView title = res.findViewById(R.id.title);
        TextView description = res.findViewById(R.id.description);
        description.setVisibility(View.VISIBLE);
        ImageView icon = res.findViewById(R.id.image);
        icon.setVisibility(View.VISIBLE);


        if (item != null) {
            title.setText(item.getAccount().account_name);

            // The handle is the last path segment: a URL ending in /name gives @name, and because
            // split drops trailing empty strings a URL ending in /name/ gives the same. Row 0, the
            // caution entry, hides this line.
            String[] users = item.getAccount().timeline_url.split("/");
            if (users != null && users.length > 0 && position != 0)
                description.setText(String.format("@%s", users[users.length - 1]));
            else description.setVisibility(View.GONE);

            boolean hasImage = false;
            // Linear search by URL; no match, including a download still running, hides the icon.
            for (Pair<String, Bitmap> image : profileImages) {
                if (image.first.equals(item.getAccount().profile_image_url)) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageBitmap(image.second);
                    hasImage = true;
                    break;
                }
            }
            if (!hasImage) icon.setVisibility(View.GONE);
            // Sizes the icon to 44 density-independent pixels; at density 2.0 that is 88 pixels
            // each way.
            icon.getLayoutParams().width = (int) (44 * fragment.getResources().getDisplayMetrics().density);
            icon.getLayoutParams().height = (int) (44 * fragment.getResources().getDisplayMetrics().density);

        }


        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCCTwitterAdapter.this.selectedAtPosition((int) v.getTag());
            }
        });
        res.setTag(position);

        return res;
    }

    /**
     * Row 0 opens a plain BrowserFragment on the caution URL and other rows a
     * TwitterBrowserFragment on the account's timeline; the back label is this fragment's title,
     * and the parent fragment must be a BaseContainerFragment.
     */
    private void selectedAtPosition(int position) {
        JCCTwitterItem item = (JCCTwitterItem) getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("url_string", item.getAccount().timeline_url);
        bundle.putString("navigation_title_text", item.getAccount().account_name);
        bundle.putString("navigation_back_text", ((JCCTwitterFragment) fragment).getNavigationTitleText());
        Fragment pushFragment = new BrowserFragment();
        if (position > 0) pushFragment = new TwitterBrowserFragment();
        pushFragment.setArguments(bundle);
        ((BaseContainerFragment) fragment.getParentFragment()).pushFragment(pushFragment, true);
    }

    /**
     * Wraps one account so the caution entry and the fetched accounts share one row type in
     * dataSource.
     */
    private class JCCTwitterItem {
        private JCCJSONTwitterComponent account;

        public JCCJSONTwitterComponent getAccount() {
            return account;
        }

        public void setAccount(JCCJSONTwitterComponent account) {
            this.account = account;
        }
    }


}
