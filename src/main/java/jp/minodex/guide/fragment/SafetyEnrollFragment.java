/*
 * Shows a safety-report form and posts it as XML. Name and gender come from UserDefaults, the
 * state and expiry rows are chosen in picker sheets, and the location comes from the passed Place
 * or the device location. onCreateView reads the arguments and string arrays before setupForm
 * runs, and each picker change calls setupForm again to redraw the rows from stateIndex and
 * expiryIndex. On send, generatePfif reads back the displayed row texts and the free-text field to
 * fill an asset template, and a background thread posts the result to the URL from
 * URLStringFactory. Results return to the main thread through handler.
 */
package jp.minodex.guide.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;

import net.simonvt.numberpicker.NumberPicker;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class SafetyEnrollFragment extends BaseContainerFragment {
    /**
     * Root of the inflated layout. Every row lookup goes through it, including the getters that
     * read the form's values back at send time.
     */
    private View view;
    private String sectionString;
    private Place place;
    /**
     * Indices into states and expiries. Both start at 0, so each row shows the first array entry
     * until a picker comes to rest on another one.
     */
    private int stateIndex = 0;
    private int expiryIndex = 0;
    private String[] states;
    private String[] expiries;

    /**
     * The sheet currently attached to the activity's content frame, or null once hideActionSheet
     * has removed it.
     */
    private View actionSheet;
    private String navigationTitleText;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional. Without them sectionString and place stay null, and a null place
        // makes the state row pickable and the location come from CoreLocationManager.
        if (getArguments() != null) {
            sectionString = getArguments().getString("section_string");
            place = getArguments().getParcelable("place");
        }

        // Both arrays must be loaded before setupForm, which indexes states[stateIndex] and
        // expiries[expiryIndex]; an empty array would throw there.
        states = getResources().getStringArray(R.array.safety_enroll_state);
        expiries = getResources().getStringArray(R.array.safety_enroll_expiry);

        view = inflater.inflate(R.layout.safety_enroll_fragment, null);

        // A touch on the form background pulls focus onto the root view, away from the free-text
        // field. Returning false leaves the touch unconsumed.
        view.setOnTouchListener((View v, MotionEvent event) -> {
            v.requestFocus();
            return false;
        });

        setupForm();
        setupNavigation();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open sheet is attached to the activity's content frame, not to this fragment's
        // layout, so it is removed on pause to keep it from lingering over the next screen.
        hideActionSheet();
    }

    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        navigationTitleText = getString(R.string.safety_enroll_initial_title_label);
        TextView title = (TextView)navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        View leftButton = navigation.findViewById(R.id.left_button);
        TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
        leftButtonText.setText(getString(R.string.safety_enroll_navigation_left_label));
        // The left button leaves the screen through the main activity's own back handling.
        leftButton.setOnClickListener((View v) -> {
            AppConfig.getInstance().getMainActivity().onBackPressed();
        });

        View rightButton = navigation.findViewById(R.id.right_button);
        TextView rightButtonText = (TextView)rightButton.findViewById(R.id.title);
        rightButtonText.setText(getString(R.string.safety_enroll_navigation_right_label));
        rightButtonText.setTextColor(getResources().getColor(R.color.blue));
        // The right button asks the main activity to present the enroll screen again with the same
        // section and place.
        rightButton.setOnClickListener((View v) -> {
            AppConfig.getInstance().getMainActivity().presentSafetyEnroll(sectionString, place);
        });
    }

    /**
     * Rebuilds every row from UserDefaults, place and the two indices. It runs once at creation
     * and again whenever a picker settles, so it only resets texts, visibility and listeners on
     * existing views and never adds views.
     */
    private void setupForm() {
        TextView sectionView = (TextView)view.findViewById(R.id.section_view);
        sectionView.setText(String.format(getString(R.string.safety_enroll_section_template), sectionString));

        ImageButton sendButton = (ImageButton)view.findViewById(R.id.send_button);
        sendButton.setOnClickListener((View v) -> {
            send();
        });

        // Name
        String name;
        UserDefaults defaults = UserDefaults.getInstance();
        View row = view.findViewById(R.id.name);
        // The display name is family + " " + given. The alternate is appended in parentheses with
        // no space, and only when both alternate parts are non-null, e.g. "Doe Jane" with "D" and
        // "J" gives "Doe Jane(D J)".
        name = defaults.getSafetyFamilyName() + " " +
                defaults.getSafetyGivenName();
        String alternate = "";
        if(defaults.getSafetyAlternateFamilyName() != null && defaults.getSafetyAlternateGivenName() != null)
            alternate = "(" + defaults.getSafetyAlternateFamilyName() + " " +
                        defaults.getSafetyAlternateGivenName() + ")";
        name = name + alternate;

        TextView title = (TextView)row.findViewById(R.id.title);
        title.setText(getString(R.string.safety_enroll_name));
        TextView description = (TextView)row.findViewById(R.id.description);
        description.setText(name);
        ImageView accessoryDisclosureIndicator = (ImageView)row.findViewById(R.id.accessory_disclosure_indicator);
        accessoryDisclosureIndicator.setVisibility(View.GONE);
        row.setBackgroundColor(getResources().getColor(R.color.white));

        // Gender
        row = view.findViewById(R.id.gender);
        // A sex value of -1 hides the gender row, 1 shows the female label, and any other value
        // shows the male label.
        if(defaults.getSafetySex() == -1) {
            row.setVisibility(View.GONE);
        } else {
            String gender = getString(R.string.safety_enroll_gender_male);
            if(defaults.getSafetySex() == 1)
                gender = getString(R.string.safety_enroll_gender_female);

            title = (TextView)row.findViewById(R.id.title);
            title.setText(getString(R.string.safety_enroll_gender));
            description = (TextView)row.findViewById(R.id.description);
            description.setText(gender);
            accessoryDisclosureIndicator = (ImageView)row.findViewById(R.id.accessory_disclosure_indicator);
            accessoryDisclosureIndicator.setVisibility(View.GONE);
            row.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // State
        row = view.findViewById(R.id.state);
        String state = states[stateIndex];
        // With a place, the state text is fixed to the template filled with the place title, and
        // the row gets no click listener. Without one, the row shows states[stateIndex] and opens
        // the picker.
        if(place != null) {
            String template = getString(R.string.safety_enroll_place_state_template);
            state = String.format(template, place.getTitle());
            accessoryDisclosureIndicator = (ImageView)row.findViewById(R.id.accessory_disclosure_indicator);
            accessoryDisclosureIndicator.setVisibility(View.GONE);
            row.setBackgroundColor(getResources().getColor(R.color.white));
        }
        title = (TextView)row.findViewById(R.id.title);
        title.setText(getString(R.string.safety_enroll_state));
        description = (TextView)row.findViewById(R.id.description);
        description.setText(state);
        if(place == null) {
            row.setOnClickListener((View v) -> {
                presentStateActionSheet();
            });
        }

        // Expiry
        row = view.findViewById(R.id.expiry);
        // The expiry row is always pickable. Its displayed text is what getDatesOfExpiry later
        // turns into a number of days.
        state = expiries[expiryIndex];
        title = (TextView)row.findViewById(R.id.title);
        title.setText(getString(R.string.safety_enroll_expiry));
        description = (TextView)row.findViewById(R.id.description);
        description.setText(state);
        row.setOnClickListener((View v) -> {
            presentExpiryActionSheet();
        });

        // Location
        row = view.findViewById(R.id.location);
        // The device location is formatted with %f, which gives six decimals. A place overrides it
        // with its own latitude and longitude via %s. The text shown here is exactly what
        // getCoordinateString sends.
        String latLngString = String.format("%f,%f", CoreLocationManager.getInstance().getLocation().getLatitude(), CoreLocationManager.getInstance().getLocation().getLongitude());
        if(place != null) {
            latLngString = String.format("%s,%s", place.getLatitude(), place.getLongitude());
        }
        title = (TextView)row.findViewById(R.id.title);
        title.setText(getString(R.string.safety_enroll_location));
        description = (TextView)row.findViewById(R.id.description);
        description.setText(latLngString);
        accessoryDisclosureIndicator = (ImageView)row.findViewById(R.id.accessory_disclosure_indicator);
        accessoryDisclosureIndicator.setVisibility(View.GONE);
        row.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Inflates a picker sheet and adds it on top of the activity's content frame; tapping the
     * sheet background or the close button removes it. There is no confirm step: when scrolling
     * comes to rest, the picker value becomes stateIndex and setupForm redraws the row at once.
     */
    private void presentStateActionSheet() {
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.picker_action_sheet, null);
        actionSheet.setOnClickListener((View v) -> {
            hideActionSheet();
        });

        TextView title = (TextView)actionSheet.findViewById(R.id.title);
        title.setText(R.string.safety_enroll_state);

        ImageButton closeButton = (ImageButton)actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener((View v) -> {
            hideActionSheet();
        });

        // Picker
        NumberPicker picker = (NumberPicker)actionSheet.findViewById(R.id.picker);
        // The picker's range 0..length-1 matches the array indices, so the value can be used
        // directly as stateIndex.
        picker.setMaxValue(states.length - 1);
        picker.setMinValue(0);
        picker.setDisplayedValues(states);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.setOnScrollListener((NumberPicker numberPicker, int scrollState) -> {
            switch (scrollState) {
                case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                    stateIndex = numberPicker.getValue();
                    setupForm();
                    break;
            }
        });

        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * Same sheet as the state picker, but it drives expiryIndex, whose displayed text is mapped to
     * days when the report is built.
     */
    private void presentExpiryActionSheet() {
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.picker_action_sheet, null);
        actionSheet.setOnClickListener((View v) -> {
            hideActionSheet();
        });

        TextView title = (TextView)actionSheet.findViewById(R.id.title);
        title.setText(R.string.safety_enroll_expiry);

        ImageButton closeButton = (ImageButton)actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener((View v) -> {
            hideActionSheet();
        });

        // Picker
        NumberPicker picker = (NumberPicker)actionSheet.findViewById(R.id.picker);
        picker.setMaxValue(expiries.length - 1);
        picker.setMinValue(0);
        picker.setDisplayedValues(expiries);
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.setOnScrollListener((NumberPicker numberPicker, int scrollState) -> {
            switch (scrollState) {
                case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                    expiryIndex = numberPicker.getValue();
                    setupForm();
                    break;
            }
        });

        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
   }

    /**
     * Detaches the current sheet from the content frame and clears the reference. It needs an
     * attached activity, which holds when it is called from onPause or from the sheet's own
     * listeners.
     */
    private void hideActionSheet() {
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.removeView(actionSheet);
        actionSheet = null;
    }

    /**
     * Hides the soft keyboard when a focused view with a window token exists, then starts the
     * indicator, builds the request and posts it on a new thread.
     */
    private void send() {
        AppUtil.gaiSend(getActivity(), "安否登録：安否送信");

        InputMethodManager inputMethodManager =
                (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null && getActivity().getCurrentFocus() != null &&
                getActivity().getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        presentIndicator();

        // The URL and body are built before the thread starts because generatePfif reads TextViews
        // and the EditText, which must be accessed on the main thread.
        final String URLString = URLStringFactory.URLStringForSafetyEnroll(getActivity());
        final String pfif = generatePfif();
        Log.e(AppUtil.getTag(), pfif);
        // The network call runs off the main thread; the results are posted back through the
        // handler, which was created on the main thread with the fragment, and are dropped once
        // the fragment is detached.
        new Thread(() -> {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(URLString);
            try {
                // The body is the string's bytes in the platform default charset, sent with an
                // application/xml content type.
                ByteArrayEntity entity = new ByteArrayEntity(pfif.getBytes());
                Header header = new BasicHeader("Content-type", "application/xml");
                httpPost.setHeader(header);
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The whole response body is read into memory and logged before the status is
                // checked.
                httpResponse.getEntity().writeTo(byteArrayOutputStream);
                final String response = byteArrayOutputStream.toString();
                Log.e(AppUtil.getTag(), response);
                // Only status 200 counts as success. Any other status is thrown as an exception so
                // it shares the failure path with network errors.
                if(httpResponse.getStatusLine().getStatusCode() == 200) {
                    // Success.
                    handler.post(() -> {
                        if (!isAdded()) return;    // The user has left the report while it was sent.
                        hideIndicator();
                        Toast.makeText(getActivity(), getString(R.string.safety_enroll_did_finish_sending_pfif), Toast.LENGTH_LONG).show();
                        // On success, after the toast, the screen is closed through the main
                        // activity's back handling.
                        AppConfig.getInstance().getMainActivity().onBackPressed();
                    });
                } else {
                    // Failure.
                    throw new Exception("Invalid server status.");
                }
            } catch (Exception exception) {
                // On failure the form stays in place with its values, so after the error toast the
                // user can press send again.
                exception.printStackTrace();
                // UI updates must run on the main thread
                handler.post(() -> {
                    if (!isAdded()) return;    // The user has left the report while it was sent.
                    hideIndicator();
                    Toast.makeText(getActivity(), getString(R.string.safety_enroll_error_on_sending_pfif), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Fills the XML template asset with String.format, using positional arguments whose order must
     * match the template's placeholders, with empty strings for unused fields. Returns null if the
     * asset cannot be read.
     */
    private String generatePfif() {
        String pfif = null;
        try {
            UserDefaults defaults = UserDefaults.getInstance();
            // The record id is the domain string + "/" + the install's UUID, so every send from
            // one install reuses the same person id. The note id adds "-note-" and the entry
            // timestamp, e.g. "d/u-note-" followed by the time, which makes notes differ per
            // second.
            String personRecordIdentifier = String.format("%s/%s", getString(R.string.safety_enroll_google_person_finder_domain), UserDefaults.getInstance().getUUID());
            String name = defaults.getSafetyFamilyName() + " " +
                    defaults.getSafetyGivenName();
            // Unlike the on-screen name, the alternate name here uses whichever parts exist: both
            // joined by a space, one alone, or null when neither is set.
            String alternate = null;
            if(defaults.getSafetyAlternateFamilyName() != null && defaults.getSafetyAlternateGivenName() != null)
                alternate = defaults.getSafetyAlternateFamilyName() + " " +
                        defaults.getSafetyAlternateGivenName();
            else if(defaults.getSafetyAlternateFamilyName() != null && defaults.getSafetyAlternateGivenName() == null)
                alternate = defaults.getSafetyAlternateFamilyName();
            else if(defaults.getSafetyAlternateFamilyName() == null && defaults.getSafetyAlternateGivenName() != null)
                alternate = defaults.getSafetyAlternateGivenName();

            // The message is the state row text, plus two newlines and the free text when that
            // field is not empty.
            String message = getFixedText();
            if(getFreeText() != null)
                message = getFixedText() + "\n\n" + getFreeText();
            String gender = getGenderString();

            String coordinate = getCoordinateString();
            String authorName = getString(R.string.safety_enroll_google_person_finder_author_name);
            String sourceName = getString(R.string.safety_enroll_google_person_finder_source_name);
            String template = AppUtil.loadTextAsset("send_google_person_finder_template.xml", getActivity());
            // The entry, expiry and source timestamps are each computed from their own "now", all
            // in UTC.
            String entryDate = getUTCEntryDateAsString(); //UTC
            String expiryDate = getUTCExpiryDateAsString(getDatesOfExpiry()); //UTC
            String sourceDate = getUTCSourceDateAsString(); //UTC

            // User-derived values (name, group code, alternate, message, coordinate) are
            // HTML-encoded so characters such as < or & cannot break the XML, and null optional
            // values become empty strings. The fixed resource strings, dates and gender are
            // inserted as they are.
            pfif = String.format(
                    template,
                    personRecordIdentifier,
                    entryDate,
                    expiryDate,
                    authorName,
                    "",
                    "",
                    sourceName,
                    "",
                    "",
                    TextUtils.htmlEncode(name),
                    "",
                    defaults.getSafetyGroupCode() != null ? TextUtils.htmlEncode(defaults.getSafetyGroupCode()) : "",
                    alternate == null ? "" : TextUtils.htmlEncode(alternate),
                    message == null ? "" : TextUtils.htmlEncode(message),
                    gender,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    personRecordIdentifier + "-note-" + entryDate,
                    personRecordIdentifier,
                    "",
                    "",
                    "",
                    "",
                    "",
                    sourceDate,
                    "",
                    "",
                    "",
                    "",
                    TextUtils.htmlEncode(coordinate),
                    "",
                    "");
        } catch (IOException exception) {
        }
        return pfif;
    }

    /**
     * Formats the current time in UTC as ISO 8601 with a literal "Z" appended, whatever the
     * device's time zone.
     */
    private static String getUTCEntryDateAsString() {
        Date date = new Date();
        return DateFormatUtils.formatUTC(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * This is a fresh call, so it can differ from the entry date if a second boundary passes
     * between the two calls.
     */
    private static String getUTCSourceDateAsString() {
        return getUTCEntryDateAsString();
    }
    /**
     * Adds the given number of days to the current time, e.g. dates = 30 gives a timestamp 30 days
     * from now, then formats it in UTC like the entry date.
     */
    private static String getUTCExpiryDateAsString(Integer dates) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR carries over into later months and years.
        calendar.add(Calendar.DAY_OF_YEAR, dates);
        return DateFormatUtils.formatUTC(calendar.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * Reads back whatever text setupForm last showed in the location row.
     */
    private String getCoordinateString() {
        View expiryRow = view.findViewById(R.id.location);
        TextView description = (TextView)expiryRow.findViewById(R.id.description);
        return description.getText().toString();
    }

    /**
     * Matches the displayed expiry text against expiries rather than using expiryIndex. Positions
     * 0 to 3 give 30, 60, 90 and 180 days, e.g. the second entry gives 60. Any later position, or
     * text that is not found (the loop then ends at expiries.length), gives 360.
     */
    private Integer getDatesOfExpiry() {
        View expiryRow = view.findViewById(R.id.expiry);
        TextView description = (TextView)expiryRow.findViewById(R.id.description);
        String state = description.getText().toString();
        int stateIndex = 0;
        for(stateIndex=0;stateIndex<expiries.length;stateIndex++) {
            String expiryKey = expiries[stateIndex];
            if(state.equals(expiryKey)) break;
        }

        switch (stateIndex) {
            case 0: return 30;
            case 1: return 60;
            case 2: return 90;
            case 3: return 180;
        }
        return 360;
    }

    /**
     * Returns the state row's displayed text, which is the filled place template when a place was
     * passed, or null when the text is empty.
     */
    private String getFixedText() {
        View stateRow = view.findViewById(R.id.state);
        TextView description = (TextView)stateRow.findViewById(R.id.description);
        String state = description.getText().toString();

        if(state == null || state.length() <= 0)
            state = null;

        return state;
    }

    /**
     * Returns the free text as typed, or null when it is empty; whitespace-only text is kept as
     * text.
     */
    private String getFreeText() {
        EditText editText = (EditText)view.findViewById(R.id.free_text);
        String text = editText.getText().toString();

        if(text == null || text.length() <= 0)
            text = null;

        return text;
    }

    private String getGenderString() {
        int sex = UserDefaults.getInstance().getSafetySex();
        // Only 0 and 1 produce a value. Every other sex value, including -1 for a hidden row,
        // sends an empty gender.
        return sex == 0 ? "male" : sex == 1 ? "female" : "";
    }

    /**
     * Before onCreateView has set view this only logs and returns. A layout without the indicator
     * view is ignored.
     */
    public void presentIndicator() {
        if(view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
            return;
        }
        ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);
        if(activityIndicatorView != null) {
            activityIndicatorView.start();
        }
    }

    /**
     * Mirrors presentIndicator. The send callbacks call it only after checking that the fragment
     * is still added.
     */
    public void hideIndicator() {
        if(view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
            return;
        }
        ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);
        if(activityIndicatorView != null) {
            activityIndicatorView.stop();
        }
    }

    /**
     * Connectivity change notifications are accepted and ignored by this screen.
     */
    @Override
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean networkConnectivity) {
    }
}
