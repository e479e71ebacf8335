/*
 * Shows one calendar entry from the dataSource JSON. The detail text comes from ext_col_04, and
 * the holiday name from ext_col_01 when ext_col_02 is "1"; an event icon goes in the title when
 * ext_col_03 is "1". Outside Japanese a right button toggles translation from Japanese. The first
 * successful tap sends the texts to Translation.translateArray, caches the result in translated
 * and redraws through reloadData; later taps switch between the original and cached texts without
 * a new request. The parent must be a JCCPageContainer, whose popFragment the back button calls.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.ixsavel.kcv1.R;

import org.json.JSONObject;

public class JCCCalendarDetailFragment extends JCCBaseFragment {

// MARK: - Properties

public JSONObject dataSource;
/**
 * Translations in request order: the ext_col_04 detail first when it was sent, then the ext_col_01
 * holiday name when it was sent.
 */
public List<String> translated;

/**
 * True while translated texts are shown; neither it nor translated is saved to the Bundle, so a
 * recreated fragment starts untranslated.
 */
boolean didTranslate = false;
/**
 * Bound to the thread that constructs the fragment; the translation callbacks post through it to
 * touch views.
 */
Handler handler = new Handler();

public static JCCCalendarDetailFragment newInstance(){
  JCCCalendarDetailFragment fragment = new JCCCalendarDetailFragment();
  return fragment;
}

public JCCCalendarDetailFragment() {
  // Required empty public constructor
}

// MARK: - Event hook

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
  // Inflate the layout for this fragment
  view = inflater.inflate(R.layout.jcc_calendar_detail_fragment, null);

  return view;
}

@Override
public void onResume() {
  super.onResume();
  // Both run on each resume, so the screen is rebuilt from dataSource and the current translation
  // state every time the fragment comes back.
  setupNavigation();
  setupContent();
}

@Override
public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
}

@Override
public void onPause() {
  super.onPause();
}

@Override
public void onDestroy() {
  super.onDestroy();
}

// MARK: - Customize

private void setupNavigation(){
  LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
  // Captured as final for the back listener; the cast assumes a JCCPageContainer parent.
  final JCCPageContainer container = (JCCPageContainer)getParentFragment();
  // Left button
  View leftButton = navigation.findViewById(R.id.left_button);
  ((ImageView)leftButton.findViewById(R.id.image)).setImageResource(R.drawable.navigation_back_indicator);
  TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
  if( this.navigationBackText != null && this.navigationBackText.length() < 6 ){
    leftButtonText.setText(this.navigationBackText);
  }else{
    leftButtonText.setText(getString(R.string.navigation_back_button_label));
  }
  leftButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      container.popFragment();
    }
  });
  // Right button
  View rightButton = navigation.findViewById(R.id.right_button);
  // Hidden here, then shown again by setupTranslationButton at the end of this method unless
  // AppUtil.isJapanese() is true.
  rightButton.setVisibility(View.GONE);
  // Navigation title
  View navigationTitle = navigation.findViewById(R.id.navigation_title);
  TextView title = (TextView)navigationTitle.findViewById(R.id.title);
  title.setText(getTitle());
  try {
    // has is checked first because getString throws on a missing key; any JSON error, or a null
    // dataSource, is logged and the icon is left as it was.
    if( dataSource.has("ext_col_03") && dataSource.getString("ext_col_03").equals("1") ){
      ImageView image = (ImageView)navigationTitle.findViewById(R.id.image);
      image.setImageResource(R.drawable.jcc_calendar_event);
      image.setVisibility(View.VISIBLE);
    }
  } catch (Exception exception) {
    Log.e(AppUtil.getTag(), "Exception occured.", exception);
  }
  setupTranslationButton();
}

private void setupContent(){
  // Holiday and details
  TextView holiday = (TextView) view.findViewById(R.id.holiday);
  // Hidden by default and shown only for a holiday: ext_col_01 is non-empty and ext_col_02 is "1".
  holiday.setVisibility(View.GONE);
  TextView detail = (TextView)view.findViewById(R.id.detail);
  try {
    // The original is always set first and replaced only while translation is on, so undo needs
    // nothing more than a redraw.
    if( dataSource != null && dataSource.has("ext_col_04") && dataSource.get("ext_col_04") instanceof String ){
      detail.setText(dataSource.getString("ext_col_04"));
      if( didTranslate && translated != null && translated.size() > 0 ){
        detail.setText(translated.get(0));
      }
    }
    if( dataSource != null && dataSource.has("ext_col_01") && dataSource.get("ext_col_01") instanceof String &&
        dataSource.getString("ext_col_01").length() != 0 ) {
      if (dataSource.has("ext_col_02") && dataSource.getString("ext_col_02").equals("1")) {
        holiday.setText(dataSource.getString("ext_col_01"));
        // Index 1 holds the holiday only if ext_col_04 was also sent; without it the holiday is at
        // index 0.
        int holidayIndex = (dataSource.has("ext_col_04") && dataSource.get("ext_col_04") instanceof String) ? 1 : 0;
        // For example, with both texts sent, translated is [detail, holiday] and holidayIndex is
        // 1; with only the holiday sent, it is [holiday] and holidayIndex is 0.
        if( didTranslate && translated != null && translated.size() > holidayIndex ){
          holiday.setText(translated.get(holidayIndex));
        }
        holiday.setVisibility(View.VISIBLE);
      }
    }
  } catch (Exception exception) {
    Log.e(AppUtil.getTag(), "Exception occured.", exception);
  }
  setupTranslationButton();
}

public void setupTranslationButton(){
  LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
  {
    View rightButton = navigation.findViewById(R.id.right_button);
    // Requests translate from "ja", so the button is hidden when AppUtil.isJapanese() is true.
    if( AppUtil.isJapanese() ){
      rightButton.setVisibility(View.GONE);
    }else{
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          doTranslation();
        }
      });
      TextView title = (TextView) rightButton.findViewById(R.id.title);
      title.setText(getString(R.string.jcc_translate_do_button));
      // The label follows the state: "do" while originals are shown, "undo" while translations
      // are.
      if( didTranslate ){
        title.setText(getString(R.string.jcc_translate_undo_button));
      }
    }
  }
}

// MARK: - Translation

private void doTranslation(){
  // hideIndicator in reloadData stops this; on the request path, that happens only when a callback
  // posts reloadData.
  presentIndicator();
  // Toggle
  if( didTranslate ){
    // UNDOボタンがタップされたときのイベント
    // オリジナルの表示を復帰する。
    undoTranslation();
  }else{
    // 既にローカル翻訳したか
    if( this.translated != null ){
      // Reuses the result of an earlier request, so toggling back on needs no network call.
      didTranslate = true;
      reloadData();
    }else {
      try {
        // Push translation request
        List<String> sources = new ArrayList<String>();
        // Sources are added in the same order and under the same conditions that setupContent uses
        // to read translated back by index.
        if( dataSource != null && dataSource.has("ext_col_04") && dataSource.get("ext_col_04") instanceof String ){
          sources.add(dataSource.getString("ext_col_04"));
        }
        if( dataSource != null && dataSource.has("ext_col_01") && dataSource.get("ext_col_01") instanceof String &&
            dataSource.getString("ext_col_01").length() != 0 ){
          sources.add(dataSource.getString("ext_col_01"));
        }
        Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
          @Override
          public void onSucceeded(List<String> result) {
            // Update translated state.
            didTranslate = true;
            // Set renderable objects.
            translated = result;
            // Render on the main thread.
            handler.post(new Runnable() {
              @Override
              public void run() {
                // Reload data
                reloadData();
              }
            });
          }

          @Override
          public void onFailed(Exception exception) {
            // Update translated state.
            Log.e(AppUtil.getTag(), "Translation occured error.", exception);
            // translated stays null, so the next tap sends a new request.
            didTranslate = false;
            // Present an user alert.
            handler.post(new Runnable() {
              @Override
              public void run() {
                // Render on the main thread.
                Toast.makeText(getActivity(), getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();
                // Redraws the originals and stops the indicator.
                reloadData();
              }
            });
          }
        }, sources, "ja", AppUtil.getMSTextTranslateLanguage(), false);
      } catch (Exception exception) {
        // No implementation.
      }
    }
  }
}

private void undoTranslation(){
  didTranslate = false;
  reloadData();
}

/**
 * Every toggle path ends here: the navigation and content are redrawn from the current state, then
 * the indicator is stopped.
 */
final void reloadData(){
  setupNavigation();
  setupContent();
  hideIndicator();
}

}
