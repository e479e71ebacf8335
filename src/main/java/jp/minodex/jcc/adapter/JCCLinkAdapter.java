/*
 * Shows link components as list rows, starting the fetch through JCCLinkFetcher as soon as the
 * adapter is constructed. When the components arrive, each non-empty icon URL gets its own
 * download thread, and the handler adds each finished bitmap to iconImages and refreshes the list.
 * Rows find their icon by URL in that list and hide the image until it has arrived. Tapping a row
 * hands the component to the fragment's presentWeb for link type "web" and to presentApp for any
 * other type.
 */
package jp.minodex.jcc.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.HttpClient;
import jp.minodex.jcc.fragment.JCCLinkFragment;
import jp.minodex.jcc.json.link.component.JCCJSONLinkComponent;
import jp.minodex.jcc.net.JCCLinkFetcher;
import jp.ixsavel.kcv1.R;

public class JCCLinkAdapter extends JCCBaseAdapter {
    /**
     * Null until the fetch succeeds, so getCount reports 0 meanwhile.
     */
    public JCCJSONLinkComponent[] components;
    public JCCLinkFragment fragment;
    
    private Handler handler = new Handler();
    /**
     * URL and bitmap pairs in download-completion order; if two components share a URL, both
     * downloads are added and getAmazingView uses the first match.
     */
    private List<Pair<String, Bitmap>> iconImages;
    
    
    public JCCLinkAdapter(final JCCLinkFragment fragment) {
        super(fragment);
        // The field has no initializer, so the list is created here, before the fetch whose
        // callbacks fill it.
        if (iconImages == null) {
            iconImages = new ArrayList<Pair<String, Bitmap>>();
        }
        this.fragment = fragment;
        final JCCLinkFetcher fetcher = new JCCLinkFetcher(this.fragment, new JCCLinkFetcher.FetchListener() {
            @Override
            public void onSucceeded(final JCCJSONLinkComponent[] response) {
                // Rows appear as soon as the components arrive; each finished icon triggers
                // notifyDataSetChanged again.
                components = response;
                JCCLinkAdapter.this.notifyDataSetChanged();
                loadIconImages();
            }


            @Override
            public void onFailed(final Exception exception) {
                // Failure is only logged; components stays null and the list stays empty.
                Log.e(AppUtil.getTag(),
                      (exception == null ? "No exception" : (exception.getMessage() == null ? "No message" : exception.getMessage())));
            }
        });
        fetcher.fetch();
    }
    
    
    /**
     * Called only after components has been set. One thread per component with a non-empty
     * icon_url; a failed download is logged and that row stays without an icon.
     */
    private void loadIconImages() {
        for (final JCCJSONLinkComponent component : components) {
            final String URLString = component.icon_url;
            if (URLString.length() >= 1) {
                Log.e(AppUtil.getTag(), URLString);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = HttpClient.getImage(URLString);
                            final Pair<String, Bitmap> pair = new Pair<String, Bitmap>(component.icon_url, bitmap);
                            // The list is added to and notifyDataSetChanged is called on the UI
                            // thread, where getAmazingView iterates it, so both are posted to the
                            // handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    iconImages.add(pair);
                                    JCCLinkAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } catch (final Exception e) {
                            Log.e(AppUtil.getTag(),
                                  e == null ? "No exception" : e.getMessage() == null ? "No message ... " + e.toString() : e
                                      .getMessage());
                        }
                    }
                }).start();
            }
        }
    }
    
    
    @Override
    public void configurePinnedHeader(final View view,
                                      final int position,
                                      final int alpha) {
        // Header background and text are made transparent, so no pinned header shows.
        final TextView headerView = (TextView) view;
        headerView.setBackgroundColor(Color.TRANSPARENT);
        headerView.setTextColor(Color.TRANSPARENT);
    }
    
    
    @Override
    public View getAmazingView(final int position, View convertView, final ViewGroup parent) {
        final JCCJSONLinkComponent el = (JCCJSONLinkComponent) this.getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.jcc_link_cell, null);
            
            final View sectionView = convertView.findViewById(jp.ixsavel.kcv1.R.id.section);
            if (sectionView != null) {
                sectionView.setVisibility(View.GONE);
            }
        }
        
        // Views are reset on every bind because convertView may be a recycled row.
        View contentView = convertView.findViewById(jp.ixsavel.kcv1.R.id.content_view);
        contentView.setBackgroundResource(jp.ixsavel.kcv1.R.drawable.table_cell_view);
        
        final TextView titleTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.title);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setTextSize(16);
        titleTextView.setGravity(Gravity.LEFT);
        titleTextView.setVisibility(View.VISIBLE);
        
        final TextView descriptionTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.description);
        descriptionTextView.setVisibility(View.VISIBLE);
        
        final ImageView disclosureImageView = (ImageView) convertView.findViewById(jp.ixsavel.kcv1.R.id.accessory_disclosure_indicator);
        disclosureImageView.setVisibility(View.VISIBLE);
        
        final ImageView imageView = (ImageView) convertView.findViewById(jp.ixsavel.kcv1.R.id.image);
        imageView.setVisibility(View.VISIBLE);
        
        if (el != null) {
            titleTextView.setText(el.text);
            descriptionTextView.setText(el.description);
            
            // Linear search by URL. Until the icon arrives the image is GONE, and the refresh
            // after each download rebinds the row with it. Size is 44 density-independent pixels:
            // at density 2.0 that is 88 px square.
            if (iconImages != null) {
                boolean bFound = false;
                for (final Pair<String, Bitmap> pair : iconImages) {
                    if (pair.first.equals(el.icon_url)) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(pair.second);
                        bFound = true;
                        break;
                    }
                }
                if (!bFound) {
                    imageView.setVisibility(View.GONE);
                }
                imageView.getLayoutParams().width = (int) (44 * fragment.getResources().getDisplayMetrics().density);
                imageView.getLayoutParams().height = (int) (44 * fragment.getResources().getDisplayMetrics().density);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        
        // The position is read from the tag set below, so recycled rows report their current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectedAtPosition((Integer) v.getTag());
            }
        });
        convertView.setTag(position);
        return convertView;
    }
    
    
    @Override
    public int getCount() {
        return components == null ? 0 : components.length;
    }
    
    
    @Override
    public Object getItem(final int position) {
        // Positions outside the array throw ArrayIndexOutOfBoundsException.
        return components == null ? null : components[position];
    }
    
    
    @Override
    public long getItemId(final int position) {
        return components == null ? 0 : position;
    }
    
    
    /**
     * Only the exact string "web" opens the web view; any other link_type goes to presentApp.
     */
    private void selectedAtPosition(final int position) {
        final JCCJSONLinkComponent el = (JCCJSONLinkComponent) this.getItem(position);
        if (el.link_type.equals("web")) {
            fragment.presentWeb(el);
        } else {
            fragment.presentApp(el);
        }
    }
}
