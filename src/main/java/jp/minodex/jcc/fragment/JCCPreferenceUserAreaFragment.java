/*
 * Shows the user's area setting and one row per community area setting, using area data fetched
 * from the server and cached in response for later resumes. Tapping a row opens a picker sheet
 * laid over the activity's content view. A picked value is mapped back to its integer key, stored
 * in JCCUserDefaults, and the rows are redrawn through setupLayout. Outside a Japanese locale, a
 * navigation button toggles between the Japanese data in jsonJa and a translated copy in
 * jsonTranslated. A chain of asynchronous translation calls fills that copy once, and later
 * toggles reuse it. On each redraw, json is set to whichever data set is active, and the pickers
 * read that same object.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.json.area_setting.JCCJSONAreaSetting;
import jp.minodex.jcc.net.JCCAreaSettingFetcher;
import jp.minodex.jcc.net.JCCFetcherInterface;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.ixsavel.kcv1.R;

import net.simonvt.numberpicker.NumberPicker;

public class JCCPreferenceUserAreaFragment extends JCCBaseFragment {
    private View actionSheet;
    private View alert;
    /**
     * Cached fetch result. While it is non-null, setupLayout skips the network and only redraws,
     * so a successful fetch happens once per fragment instance.
     */
    private JCCResponse response;
    /**
     * The data set that rows and pickers currently read. setupAreaSetting reassigns it to jsonJa
     * or jsonTranslated on every call.
     */
    private JCCJSONAreaSetting json;
    private JCCJSONAreaSetting jsonJa;
    /**
     * Target of the translation chain. Its maps are overwritten in place with translated strings,
     * and it is shown while didTranslate is true.
     */
    private JCCJSONAreaSetting jsonTranslated;
    /**
     * didTranslate means translated texts are on screen. hasTranslate means jsonTranslated already
     * holds them, so a later toggle skips the translation calls.
     */
    private Boolean didTranslate = false;
    private Boolean hasTranslate = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. The translation chain uses it to run its final UI refresh there.
     */
    private Handler handler = new Handler();
    /**
     * Results of the translation chain, each in the same position order as its source list.
     * translatedCommunityArea holds one list per key index of AppConfig.JCC_KEY_FOR_AREA_SETTINGS.
     */
    List<String> translatedGroupNames = new ArrayList<>();
    List<String> translatedIxsavelArea = new ArrayList<>();
    List<List<String>> translatedCommunityArea = new ArrayList<>();

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment JCCPreferenceUserAreaFragment.
     */
    public static JCCPreferenceUserAreaFragment newInstance() {
        JCCPreferenceUserAreaFragment fragment = new JCCPreferenceUserAreaFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An optional back label can arrive through the fragment arguments under
        // "navigation_back_text".
        if (getArguments() != null) {
            navigationBackText = getArguments().getString("navigation_back_text");
        }
        view = inflater.inflate(R.layout.jcc_preference_user_area_fragment, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen redraws the rows with stored values
        // that may have changed meanwhile.
        setupLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet and alert are attached to the activity's content view, not this fragment's
        // view. Without removal here, they would stay on screen after the fragment pauses.
        hideActionSheet();
        hideAlert();
    }

    private void setupLayout() {
        setupNavigation();
        if (response == null) {
            String URLString = JCCURLStringFactory.JCCAreaSetting();
            String parameter = JCCURLParameterFactory.JCCAreaSetting();
            JCCAreaSettingFetcher fetcher = new JCCAreaSettingFetcher(this);
            fetcher.fetch(URLString, parameter, new JCCFetcherInterface.JCCFetcherInterfaceListener() {
                @Override
                public void onSucceeded(JCCResponse response) {
                    // The response is stored before drawing because setupAreaSetting checks it
                    // before it draws anything.
                    JCCPreferenceUserAreaFragment.this.response = response;
                    jsonJa = (JCCJSONAreaSetting)JCCPreferenceUserAreaFragment.this.response.get();
                    Gson gsonJa = new Gson();
                    Gson gsonTranslated = new Gson();
                    // Serialising jsonJa and parsing it back yields a separate deep copy.
                    // Translated strings written into jsonTranslated therefore leave jsonJa intact
                    // for undo.
                    jsonTranslated = gsonTranslated.fromJson(gsonJa.toJson(jsonJa), JCCJSONAreaSetting.class);
                    setupAreaSetting();
                }

                // On failure nothing is drawn and response stays null, so the next resume tries
                // the fetch again.
                @Override
                public void onFailed(Exception e) {
                    // nothing to do...
                }
            });
        } else {
            setupAreaSetting();
        }
    }

    private void setupNavigation() {
        LinearLayout navigationView = (LinearLayout)view.findViewById(R.id.navigation);
        View titleView = navigationView.findViewById(R.id.navigation_title);
        TextView navigationTitle = (TextView)titleView.findViewById(R.id.title);
        navigationTitle.setText(getString(R.string.jcc_preference_user_area_title));
        View leftButton = navigationView.findViewById(R.id.left_button);
        leftButton.setVisibility(View.GONE);
        setupTranslationButton();
    }

    private void setupAreaSetting() {
        // Guarded because this also runs from fetch and translation callbacks, which can arrive
        // after the fragment is detached, when getString would throw.
        if (isAdded()) {
            LinearLayout userAreaView = (LinearLayout)view.findViewById(R.id.jcc_pref_user_area);
            LinearLayout itemLayoutView = (LinearLayout)view.findViewById(R.id.item_layout);
            if (response != null && response.get() != null && response.get() instanceof JCCJSONAreaSetting) {
                json = jsonJa;
                if (didTranslate) {
                    json = jsonTranslated;
                }
                // Reads the stored area on every redraw, so the row shows a new choice right after
                // a pick. The click listener reads json when tapped, so it uses the data set of
                // the latest redraw.
                setupRow(userAreaView, getString(R.string.jcc_preference_user_area_title), JCCUserDefaults.getInstance().getJCCUserArea(), json.ixsavel_area, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presentUserAreaActionSheet(json.ixsavel_area);
                    }
                });
                // A community row is built only for keys listed in AppConfig that also have a
                // group name in the data. A key without one gets no row.
                for (int i = 0; i < AppConfig.JCC_KEY_FOR_AREA_SETTINGS.length; i++) {
                    String key = AppConfig.JCC_KEY_FOR_AREA_SETTINGS[i];
                    if (json.group_names != null) {
                        if (json.group_names.get("ixsavel_community_area_" + key) != null) {
                            setupCommunitySettingRow(itemLayoutView, key);
                        }
                    }
                }
            } else {
                // If the response holds no area setting object, the whole user area section is
                // hidden.
                userAreaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the row when dataSource is null. Example: with dataSource {1:"X", 2:"Y"} and
     * userSelected 2, the value shows "Y". With userSelected -9999, no key matches and the no-area
     * label stays.
     */
    private void setupRow(LinearLayout view, String title, Integer userSelected, Map<Integer, String> dataSource, View.OnClickListener listener) {
        if (dataSource != null) {
            view.setVisibility(View.VISIBLE);
            LinearLayout contentView = (LinearLayout)view.findViewById(R.id.content_view);
            contentView.setOnClickListener(listener);
            TextView headerView = (TextView)view.findViewById(R.id.header);
            headerView.setText(title);
            String selectedText = getString(R.string.jcc_preference_no_area_title);
            for (Map.Entry<Integer, String> entry : dataSource.entrySet()) {
                if (entry.getKey().intValue() == userSelected.intValue()) {
                    selectedText = entry.getValue();
                    break;
                }
            }
            TextView valueView = (TextView)view.findViewById(R.id.value);
            valueView.setText(selectedText);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are looked up by tag, so repeated redraws after each pick or language toggle update the
     * existing row. A new row is inflated and appended only when none carries the tag yet.
     */
    private void setupCommunitySettingRow(LinearLayout layout, String key) {
        Map<Integer, String> dataSource = json.getCommunityArea(key);
        if (dataSource != null) {
            String title = json.group_names.get("ixsavel_community_area_" + key);
            Integer userSelected = JCCUserDefaults.getInstance().getJCCUserCommunityArea(key);
            LinearLayout communityAreaView = (LinearLayout)JCCPreferenceUserAreaFragment.this.view.findViewWithTag("ixsavel_community_area_" + key);
            if (communityAreaView == null) {
                communityAreaView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.jcc_preference_user_area_item, null);
                communityAreaView.setTag("ixsavel_community_area_" + key);
                layout.addView(communityAreaView);
            }
            LinearLayout contentView = (LinearLayout)communityAreaView.findViewById(R.id.content_view);
            // The lambda captures key, so each row opens the sheet for its own community area.
            contentView.setOnClickListener((v) -> {
                presentUserCommunityAreaActionSheet(key);
            });
            TextView titleView = (TextView)communityAreaView.findViewById(R.id.header);
            titleView.setText(title);
            String selectedText = getString(R.string.jcc_preference_no_area_title);
            for (Map.Entry<Integer, String> entry : dataSource.entrySet()) {
                if (entry.getKey().intValue() == userSelected.intValue()) {
                    selectedText = entry.getValue();
                    break;
                }
            }
            TextView valueView = (TextView)communityAreaView.findViewById(R.id.value);
            valueView.setText(selectedText);
        }
    }

    /**
     * Reverse lookup from the shown text to its key; the first entry in iteration order with an
     * equal value wins. The no-area label at picker index 0 matches no entry unless some value
     * equals it, so -9999 is returned and stored.
     */
    private Integer getSelectedKey(String selectedValue, Map<Integer, String> dataSource) {
        Integer selectedKey = -9999;
        for (Map.Entry<Integer, String> entry : dataSource.entrySet()) {
            if (entry.getValue().equals(selectedValue)) {
                selectedKey = entry.getKey();
                break;
            }
        }
        return selectedKey;
    }

    /**
     * Builds the picker labels: the no-area label at index 0, then the map's values in iteration
     * order. Example: {3:"A", 7:"B"} gives [no-area, "A", "B"] and a picker range of 0 to 2.
     */
    private String[] getDisplayedValues(Map<Integer, String> dataSource) {
        String[] displayedValues = new String[dataSource.entrySet().size() + 1];
        displayedValues[0] = getString(R.string.jcc_preference_no_area_title);
        Integer i = 1;
        for (Map.Entry<Integer, String> entry : dataSource.entrySet()) {
            displayedValues[i] = entry.getValue();
            i++;
        }
        return displayedValues;
    }

    private void presentPickerActionSheet(String title, String[] displayedValues,  NumberPicker.OnValueChangeListener listener) {
        // Each call inflates a fresh sheet. actionSheet keeps only the latest one, and
        // hideActionSheet removes that one.
        actionSheet = getActivity().getLayoutInflater().inflate(R.layout.picker_action_sheet, null);
        // A tap on the sheet's root view that no child handles closes the sheet.
        actionSheet.setOnClickListener((View view) -> {
            hideActionSheet();
        });
        TextView titleView = (TextView)actionSheet.findViewById(R.id.title);
        titleView.setText(title);
        ImageButton closeButton = (ImageButton)actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener((View view) -> {
            hideActionSheet();
        });
        NumberPicker picker = (NumberPicker)actionSheet.findViewById(R.id.picker);
        // Picker positions 0 to length-1 map one-to-one onto displayedValues. Wrapping is off, so
        // scrolling stops at the first and last labels.
        picker.setMaxValue(displayedValues.length -1);
        picker.setMinValue(0);
        picker.setDisplayedValues(displayedValues);
        picker.setFocusable(false);
        picker.setFocusableInTouchMode(false);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(listener);
        // Added to android.R.id.content so it overlays the whole activity above this fragment's
        // layout.
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    private void presentUserAreaActionSheet(Map<Integer, String> dataSource) {
        String[] displayedValues = getDisplayedValues(dataSource);
        // The listener fires on every value change while the sheet stays open. Each change stores
        // the key at once and calls setupLayout, which, with a cached response, only redraws.
        presentPickerActionSheet(getString(R.string.jcc_preference_user_area_title), displayedValues, (NumberPicker picker, int oldValue, int newValue) -> {
            String selectedValue = displayedValues[picker.getValue()];
            Integer selectedKey = getSelectedKey(selectedValue, dataSource);
            JCCUserDefaults.getInstance().setJCCUserArea(selectedKey);
            setupLayout();
        });
    }

    private void presentUserCommunityAreaActionSheet(String key) {
        // Uses json, so labels are translated in translated mode. getSelectedKey matches against
        // the same map, so the stored key is the same in either language.
        Map<Integer, String> dataSource = json.getCommunityArea(key);
        if (dataSource != null) {
            // Falls back to a generic title when the data has no group name for this key.
            String s = getString(R.string.jcc_preference_user_community_area);
            if (json != null) {
                if (json.group_names.get("ixsavel_community_area_" + key) != null) {
                    s = json.group_names.get("ixsavel_community_area_" + key);
                }
            }
            String[] displayedValues = getDisplayedValues(dataSource);
            presentPickerActionSheet(s, displayedValues, (NumberPicker picker, int oldValue, int newValue) -> {
                String selectedValue = displayedValues[picker.getValue()];
                Integer selectedKey = getSelectedKey(selectedValue, dataSource);
                JCCUserDefaults.getInstance().setJCCUserCommunityArea(selectedKey, key);
                setupLayout();
            });
        }
    }

    private void hideActionSheet() {
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.removeView(actionSheet);
        actionSheet = null;
    }

    private void hideAlert() {
        if (alert != null) {
            FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(alert);
            alert = null;
        }
    }

    /**
     * Runs after each redraw and language toggle to set the button's label. The button is hidden
     * when AppUtil.isJapanese() is true.
     */
    public void setupTranslationButton() {
        LinearLayout navigationView = (LinearLayout)view.findViewById(R.id.navigation);
        View rightButton = navigationView.findViewById(R.id.right_button);
        if (AppUtil.isJapanese()) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener((view) -> {
               // Clicks before the fetch has filled jsonJa are ignored.
               if (jsonJa == null) {
                   return;
               }
               if (didTranslate) {
                   undoTranslate();
               } else {
                   startTranslate();
               }
            });
            TextView rightTitle = (TextView)rightButton.findViewById(R.id.title);
            rightTitle.setText(getString(R.string.jcc_translate_do_button));
            if (didTranslate) {
                rightTitle.setText(getString(R.string.jcc_translate_undo_button));
            }
        }
    }

    /**
     * Undo only switches json back to jsonJa on the next redraw. jsonTranslated and hasTranslate
     * are kept, so a later toggle shows the translation without new calls.
     */
    public void undoTranslate() {
        didTranslate = false;
        setupAreaSetting();
        setupTranslationButton();
    }

    public void startTranslate() {
        // The indicator is shown before either branch. In the cached branch it is hidden again at
        // once; otherwise the end of the chain hides it.
        presentIndicator();
        if (hasTranslate) {
            didTranslate = true;
            hideIndicator();
            setupAreaSetting();
            setupTranslationButton();
        } else {
            translateGroupNames();
        }
    }

    /**
     * The chain runs in order: group names, then the main area list, then each community area by
     * index. A failed step still moves on; the lists it would fill stay empty or short, and a
     * failed community area keeps its Japanese texts.
     */
    public void translateGroupNames() {
        // Translates from "ja" to the language AppUtil returns. The chain is driven entirely by
        // callbacks, so this method returns before any result arrives.
        Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
            @Override
            public void onSucceeded(List<String> translatedTexts) {
                translatedGroupNames = translatedTexts;
                translateIxsavelArea();
            }

            @Override
            public void onFailed(Exception e) {
                translateIxsavelArea();
            }
        }, jsonJa.getGroupNamesTranslateSources(), "ja", AppUtil.getMSTextTranslateLanguage(), false);
    }

    /**
     * Second step: translate the main area names, then start the community areas at index 0.
     */
    public void translateIxsavelArea() {
        Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
            @Override
            public void onSucceeded(List<String> translatedTexts) {
                translatedIxsavelArea = translatedTexts;
                translateCommunityArea(0);
            }

            @Override
            public void onFailed(Exception e) {
                translateCommunityArea(0);
            }
        }, jsonJa.getIxsavelAreaTranslateSources(), "ja", AppUtil.getMSTextTranslateLanguage(), false);
    }

    public void translateCommunityArea(int index) {
        // The recursion stops when a key returns null sources or the index passes the last key.
        String key = index < AppConfig.JCC_KEY_FOR_AREA_SETTINGS.length ? AppConfig.JCC_KEY_FOR_AREA_SETTINGS[index] : null;
        List<String> translateSources = key != null ? jsonJa.getCommunityAreaTranslateSources(key) : null;
        if (translateSources == null) {
            // didTranslate is set here on the callback's thread. hasTranslate and the UI refresh
            // wait for the posted block.
            didTranslate = true;
            Log.e(AppUtil.getTag(), "translateCommunityArea: " + translatedGroupNames);
            Log.e(AppUtil.getTag(), "translateCommunityArea: " + translatedIxsavelArea);
            Log.e(AppUtil.getTag(), "translateCommunityArea: " + translatedCommunityArea);

            // Group Names
            for (int i = 0; i < AppConfig.JCC_KEY_FOR_AREA_SETTINGS.length; i++) {
                key = AppConfig.JCC_KEY_FOR_AREA_SETTINGS[i];
                // Pairs translated group name i with key i. Keys absent from the map are skipped,
                // and so are indexes beyond a failed or short result.
                if (jsonTranslated.group_names != null && jsonTranslated.group_names.get("ixsavel_community_area_" + key) != null && i < translatedGroupNames.size()) {
                    jsonTranslated.group_names.put("ixsavel_community_area_" + key, translatedGroupNames.get(i));
                }
            }
            // IxsaVel Area
            if (jsonTranslated.ixsavel_area != null) {
                int i = 0;
                for (Map.Entry<Integer, String> entry : jsonTranslated.ixsavel_area.entrySet()) {
                    // Values are replaced by position in the map's iteration order. Entries past
                    // the end of a failed or shorter translation list keep their original text.
                    if (i < translatedIxsavelArea.size()) {
                        entry.setValue(translatedIxsavelArea.get(i));
                    }
                    i++;
                }
            }
            // Each Community Area
            for (int i = 0; i < AppConfig.JCC_KEY_FOR_AREA_SETTINGS.length; i++) {
                key = AppConfig.JCC_KEY_FOR_AREA_SETTINGS[i];
                Map<Integer, String> dataSource = jsonTranslated.getCommunityArea(key);
                // Stops at the first key without a community map. That matches the index at which
                // the recursion above ended, so translatedCommunityArea.get(i) lines up with each
                // key.
                if (dataSource == null) break;
                int j = 0;
                for (Map.Entry<Integer, String> entry : dataSource.entrySet()) {
                    // Relies on translatedCommunityArea.get(i) having one text per entry of this
                    // map, in the same iteration order. After a failed step it holds the source
                    // texts, so the values are rewritten unchanged.
                    entry.setValue(translatedCommunityArea.get(i).get(j));
                    j++;
                }
            }

            // Posting moves the flag update and redraw onto the handler's thread, since the
            // translation callbacks may run on another thread.
            handler.post(() -> {
                hasTranslate = true;
                hideIndicator();
                setupAreaSetting();
                setupTranslationButton();
            });

            return;
        }

        Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
            @Override
            public void onSucceeded(List<String> translatedTexts) {
                translatedCommunityArea.add(translatedTexts);
                translateCommunityArea(index + 1);
            }

            @Override
            public void onFailed(Exception e) {
                // Adding the sources on failure keeps exactly one list per key index, so the fill
                // loop above stays aligned with the AppConfig keys.
                translatedCommunityArea.add(translateSources);
                translateCommunityArea(index + 1);
            }
        }, translateSources, "ja", AppUtil.getMSTextTranslateLanguage(), false);
    }
}
