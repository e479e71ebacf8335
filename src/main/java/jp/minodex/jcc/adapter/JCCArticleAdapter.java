/*
 * Feeds an article's content rows to a list with a pinned header and lets the user toggle between
 * the original and a translated version. Rows are (type, value) pairs from the fragment's parsed
 * article response. A column row shows its text, and an image-URL row shows a cached image file,
 * if one exists, scaled to the display width. doTranslation either restores the original rows,
 * reuses an earlier translation, or requests a Japanese-to-target translation of the fragment's
 * sources with the title appended last. These paths finish in reloadData, which refreshes the list
 * and the fragment's indicator, translation button and navigation.
 */
package jp.minodex.jcc.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.core.list.AmazingAdapter;
import jp.minodex.jcc.fragment.JCCArticleFragment;
import jp.minodex.jcc.json.article.JCCJSONArticle;
import jp.ixsavel.kcv1.R;

public class JCCArticleAdapter extends JCCBaseAdapter {
    /**
     * Created without a looper argument, so posted work runs on the thread that constructed the
     * adapter.
     */
    public Handler handler = new Handler();
    public JCCArticleFragment fragment;
    /**
     * True while the list shows translated rows; the success callback and the cached branch set
     * it, and undoTranslate and the failure callback clear it.
     */
    public boolean didTranslate;
    /**
     * Result of the last successful request. Its final entry is the translated title, because the
     * title is appended to the sources last.
     */
    public List<String> translated;
    /**
     * Null when the fragment had no response at construction; the count, item and id methods then
     * report an empty list.
     */
    List<Pair<String, String>> dataSource;

    /**
     * The response is read only here, so if it is missing at construction, dataSource stays null
     * until a translation toggle replaces it.
     */
    public JCCArticleAdapter(JCCArticleFragment fragment) {
        super( fragment );
        this.fragment = fragment;
        if(this.fragment.response != null) {
            JCCJSONArticle JSON = (JCCJSONArticle) this.fragment.response.get();
            dataSource = JSON.getDataSource();
        }
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem( int i ) {
        return dataSource == null ? null : dataSource.get( i );
    }

    @Override
    public long getItemId( int i ) {
        return dataSource == null ? 0 : (long) i;
    }

    /**
     * Shows the fragment title, or the translated title once a translation is in place. For any
     * position other than 0, the background and text colour are set to 0, fully transparent, which
     * hides the header.
     */
    @Override
    public void configurePinnedHeader( View header, int position, int alpha ) {
        TextView textheaderView = (TextView) header;
        textheaderView.setText( fragment.title );
        if(didTranslate && translated != null)
            textheaderView.setText( translated.get( translated.size() - 1 ) );
        if(position != 0) {
            textheaderView.setBackgroundColor( 0 );
            textheaderView.setTextColor( 0 );
        }
    }

    @Override
    public View getAmazingView( int i, View view, ViewGroup viewgroup ) {
        Pair<String, String> item = (Pair<String, String>) getItem( i );
        View row;
        if(view == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            row = inflater.inflate( R.layout.jcc_table_cell_view, null );
        } else {
            row = view;
        }
        TextView sectionView = (TextView) row.findViewById( R.id.section );
        // Rows after the first hide their section label.
        sectionView.setText( fragment.title );
        if(sectionView != null)
            if(i != 0)
                sectionView.setVisibility( View.GONE );
        // Each view is set back to its text-row defaults before the item type is applied, since a
        // recycled row may still carry an image row's layout.
        View contentView = row.findViewById( R.id.content_view );
        contentView.setBackgroundColor( fragment.getResources().getColor( R.color.white ) );
        contentView.setMinimumHeight( 0 );
        ImageView nouveauMarkView = (ImageView) row.findViewById( R.id.nouveau_mark );
        nouveauMarkView.setVisibility( View.GONE );
        LinearLayout textLayout = (LinearLayout) row.findViewById( R.id.text_layout );
        textLayout.setVisibility( View.VISIBLE );
        TextView titleView = (TextView) row.findViewById( R.id.title );
        titleView.setVisibility( View.GONE );
        TextView descriptionView = (TextView) row.findViewById( R.id.description );
        descriptionView.setTypeface( Typeface.DEFAULT );
        descriptionView.setTextSize( 14.0F );
        descriptionView.setGravity( Gravity.LEFT );
        descriptionView.setVisibility( View.VISIBLE );
        ImageView accessoryDisclosureIndicator = (ImageView) row.findViewById( R.id.accessory_disclosure_indicator );
        // -2 is WRAP_CONTENT in both directions; the indicator is placed at the right and centred
        // vertically.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( -2, -2 );
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        accessoryDisclosureIndicator.setLayoutParams( lp );
        accessoryDisclosureIndicator.setPadding( 6, 0, 6, 0 );
        accessoryDisclosureIndicator.setVisibility( View.VISIBLE );
        accessoryDisclosureIndicator.setScaleType( ImageView.ScaleType.CENTER );
        if(item != null) {
            // The two type checks are separate ifs. A row matching neither keeps the default text
            // layout with the disclosure indicator shown.
            if(item.first.equals( JCCJSONArticle.TYPE_COLUMN )) {
                descriptionView.setText( item.second );
                accessoryDisclosureIndicator.setVisibility( View.GONE );
            }
            if(item.first.equals( JCCJSONArticle.TYPE_IMAGE_URL )) {
                // cached images are stored under the MD5 of their URL
                String dirPath = fragment.getActivity().getFilesDir() + File.separator + "images" + File.separator;
                String completeFilePath = dirPath + AppUtil.MD5( item.second );
                File f = new File( completeFilePath );
                // When the file exists, the text is hidden and the image takes the full display
                // width, with its height scaled to keep the aspect ratio. For example, a 400 by
                // 300 image on a 1080 px display gives scale 2.7 and a 1080 by 810 view. Without a
                // cached file, the image view is hidden.
                if(f.exists()) {
                    textLayout.setVisibility( View.GONE );
                    Point size = catchOutOfMemory( accessoryDisclosureIndicator, completeFilePath );
                    WindowManager wm = fragment.getActivity().getWindowManager();
                    Display d = wm.getDefaultDisplay();
                    float scale = ( d.getWidth() / (float) size.x );
                    int imageX = d.getWidth();
                    int imageY = (int) (size.y * scale);
                    lp = new LinearLayout.LayoutParams( imageX, imageY );
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    accessoryDisclosureIndicator.setLayoutParams( lp );
                    accessoryDisclosureIndicator.setPadding( 0, 0, 0, 0 );
                    accessoryDisclosureIndicator.setAdjustViewBounds( true );
                    accessoryDisclosureIndicator.setScaleType( ImageView.ScaleType.FIT_CENTER );
                    accessoryDisclosureIndicator.setVisibility( View.VISIBLE );
                } else
                    accessoryDisclosureIndicator.setVisibility( View.GONE );
            }
        }
        row.setTag( Integer.valueOf( i ) );
        return row;
    }

    /**
     * Decodes the file at full size into the image view and returns its pixel size. On
     * OutOfMemoryError it retries at inSampleSize 8, an eighth of each dimension, so a 3200 by
     * 2400 image comes back as 400 by 300. Any other exception returns 0 by 0 and leaves the
     * view's image unchanged.
     */
    public Point catchOutOfMemory( ImageView iv, String path ) {
        Point point;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap tmp = BitmapFactory.decodeFile( path, options );
            point = new Point();
            point.set( tmp.getWidth(), tmp.getHeight() );
            iv.setImageBitmap( tmp );
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap tmp = BitmapFactory.decodeFile( path, options );
            point = new Point();
            point.set( tmp.getWidth(), tmp.getHeight() );
            iv.setImageBitmap( tmp );
        } catch (Exception e) {
            point = new Point();
            point.set( 0, 0 );
        }
        return point;
    }

    /**
     * Shows the indicator first, then branches on state. Translated rows are swapped back for the
     * original, a kept translation is reapplied without a request, and otherwise a new request is
     * sent.
     */
    public void doTranslation() {
        fragment.presentIndicator();
        if(didTranslate) {
            undoTranslate();
        } else if(translated != null) {
            didTranslate = true;
            dataSource = ((JCCJSONArticle) fragment.response.get()).getTranslatedDataSource( translated );
            reloadData();
        } else {
            // The title goes last so configurePinnedHeader can read its translation from the end
            // of the result list.
            List<String> sources = fragment.response.getSortedJCCListTranslateSources();
            if(sources != null)
                sources.add( fragment.title );
            Translation.translateArray( new Translation.TranslationTranslateArrayListener() {
                @Override
                public void onSucceeded( List<String> sortedJCCListTranslated ) {
                    // The result is kept in translated, so a later toggle back to the translation
                    // reuses it without another request.
                    didTranslate = true;
                    translated = sortedJCCListTranslated;
                    Log.e( AmazingAdapter.TAG, "" + translated.toString() );
                    // The callbacks may run off the UI thread, so the list's data and its refresh
                    // are posted to the main handler.
                    handler.post( () -> {
                        // The translated rows are rebuilt from the same response object that
                        // supplied the original rows.
                        dataSource = ((JCCJSONArticle) fragment.response.get()).getTranslatedDataSource( translated );
                        reloadData();
                    } );
                }

                @Override
                public void onFailed( Exception exception ) {
                    Log.e( AppUtil.getTag(), "onFailed: ", exception );
                    // No translated rows are kept, so the next toggle sends a new request.
                    // reloadData still runs to hide the indicator and reset the button.
                    didTranslate = false;
                    handler.post( () -> {
                        Toast.makeText( fragment.getActivity(), fragment.getString( R.string.jcc_translation_failure ), Toast.LENGTH_LONG ).show();
                        reloadData();
                    } );
                }
            }, sources, "ja", AppUtil.getMSTextTranslateLanguage(), false );
        }
    }

    /**
     * Restores the untranslated rows but keeps translated, so the following toggle takes the
     * cached branch.
     */
    private void undoTranslate() {
        didTranslate = false;
        dataSource = ((JCCJSONArticle) fragment.response.get()).getDataSource();
        reloadData();
    }

    /**
     * Shared end of the toggle paths. It refreshes the rows, hides the indicator that
     * doTranslation showed, and updates the fragment's button and navigation for the new state.
     */
    final void reloadData() {
        notifyDataSetChanged();
        fragment.hideIndicator();
        fragment.setupTranslationButton();
        fragment.setupNavigation();

    }
}
