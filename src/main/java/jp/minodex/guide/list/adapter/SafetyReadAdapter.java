/*
 * Builds the detail list for one person. setPerson stores the person and calls reloadData, which
 * rebuilds dataSource as one section of SafetyReadItem rows and notifies the list. The section
 * holds a TITLE row first, then NORMAL rows only for fields that are not empty, and a MAP row when
 * a last-known location exists. getAmazingView restyles each cell by row type. A tap looks up the
 * row by the position kept in the view tag, and only the MAP row reacts, by pushing a
 * SafetyMapFragment through the hosting container fragment.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.SafetyMapFragment;
import jp.minodex.guide.list.item.SafetyReadItem;
import jp.minodex.guide.list.item.SafetyReadItem.ItemType;

public class SafetyReadAdapter extends CoreAdapter {
    /**
     * Stays null until setPerson is called; while it is null, generateDataSource leaves dataSource
     * empty and the list shows nothing.
     */
    private Person person;
    /**
     * Set only by the two-argument constructor and read only for the TITLE row; when it is null
     * that row falls back to the no-photo drawable.
     */
    private Bitmap profileImage;

    /**
     * コンストラクタ
     */
    public SafetyReadAdapter(Fragment fragment) {
        super(fragment);
    }

    public SafetyReadAdapter(Fragment fragment, Bitmap bitmap) {
        super(fragment);
        this.profileImage = bitmap;
    }


    /**
     * リストの更新
     */
    public void reloadData() {
        // The rebuild must come before notifyDataSetChanged, or the list would redraw from the old
        // rows.
        generateDataSource();
        notifyDataSetChanged();
    }

    /**
     * データソースの生成
     */
    private void generateDataSource() {

        // Clearing first keeps repeated reloads from stacking extra sections onto dataSource.
        dataSource.clear();

        if (person != null) {
            List<SafetyReadItem> items = new ArrayList<>();

            String name = person.getFullName();
            // With alternate names present, the template gets two arguments, full name then
            // alternate names; otherwise the plain full name is the caption.
            if (person.getAlternateNames().length() > 0) {
                name = String.format(fragment.getString(R.string.safety_result_name_template), person.getFullName(), person.getAlternateNames());
            }

            String authorName = person.getAuthorName();

            SafetyReadItem profile = new SafetyReadItem();
            profile.setCaption(name);
            // The title row's secondary text is the author name passed through a one-argument
            // template.
            profile.setValue(String.format(fragment.getString(R.string.safety_read_auther_name_template), authorName));
            profile.setType(SafetyReadItem.ItemType.TITLE);
            items.add(profile);


            // Each field getter is used through length(), so it must return a non-null string; an
            // empty string means the row is left out.
            if(person.getEntryDate().length() > 0){
                SafetyReadItem entryDate = new SafetyReadItem();
                entryDate.setCaption(fragment.getString(R.string.safety_read_caption_entry_date));
                // The raw entry date string is shown only after conversion by
                // AppUtil.parseEntryDate.
                entryDate.setValue(AppUtil.parseEntryDate(person.getEntryDate()));
                entryDate.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(entryDate);
            }

            if(person.getAlternateNames().length() > 0){
                SafetyReadItem alternateNames = new SafetyReadItem();
                alternateNames.setCaption(fragment.getString(R.string.safety_read_caption_alternate_names));
                alternateNames.setValue(person.getAlternateNames());
                alternateNames.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(alternateNames);
            }

            if (person.getSex().length() > 0) {
                String gender = fragment.getString(R.string.safety_read_gender_male);
                // Only the exact value "female" selects the female label; any other non-empty
                // value keeps the male label set just above.
                if (person.getSex().equals("female")) {
                    gender = fragment.getString(R.string.safety_read_gender_female);
                }

                SafetyReadItem sex = new SafetyReadItem();
                sex.setCaption(fragment.getString(R.string.safety_read_caption_gender));
                sex.setValue(gender);
                sex.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(sex);
            }

            if(person.getAge().length() > 0) {
                SafetyReadItem age = new SafetyReadItem();
                age.setCaption(fragment.getString(R.string.safety_read_caption_age));
                age.setValue(person.getAge());
                age.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(age);
            }

            if(person.getDateOfBirth().length() > 0) {
                SafetyReadItem dateOfBirth = new SafetyReadItem();
                dateOfBirth.setCaption(fragment.getString(R.string.safety_read_caption_date_of_birth));
                dateOfBirth.setValue(person.getDateOfBirth());
                dateOfBirth.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(dateOfBirth);
            }

            if(person.getDescription().length() > 0) {
                SafetyReadItem state = new SafetyReadItem();
                state.setCaption(fragment.getString(R.string.safety_read_caption_state));
                state.setValue(person.getDescription());
                state.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(state);
            }

            if(person.getLastKnownLocation() != null){
                LatLng latLng = person.getLastKnownLocation();
                SafetyReadItem lastKnownLocation = new SafetyReadItem();
                lastKnownLocation.setCaption(fragment.getString(R.string.safety_read_caption_last_known_location));
                // "%f" prints six decimals, so latitude 35.5 and longitude 139.25 become
                // "35.500000,139.250000".
                lastKnownLocation.setValue(String.format("%f,%f",latLng.latitude, latLng.longitude));
                // MAP is the only type that selectedAtPosition acts on, so this row is the only
                // one that responds to a tap.
                lastKnownLocation.setType(SafetyReadItem.ItemType.MAP);
                items.add(lastKnownLocation);
            }

            if(person.getMessage().length() > 0){
                SafetyReadItem message = new SafetyReadItem();
                message.setCaption(fragment.getString(R.string.safety_read_caption_message));
                message.setValue(person.getMessage());
                message.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(message);
            }

            String address;
            // With a postal code the template takes four arguments (code, state, city, street);
            // without one it takes three. Each ternary passes an empty part on as an empty string.
            if(person.getHomePostalCode().length() > 0){
                address = String.format(fragment.getString(R.string.safety_read_address_template_with_zip),
                        person.getHomePostalCode(),
                        person.getHomeState().length() > 0 ? person.getHomeState() : "",
                        person.getHomeCity().length() > 0 ? person.getHomeCity() : "",
                        person.getHomeStreet().length() > 0 ? person.getHomeStreet() : "");
            }else{
                address = String.format(fragment.getString(R.string.safety_read_address_template),
                        person.getHomeState().length() > 0 ? person.getHomeState() : "",
                        person.getHomeCity().length() > 0 ? person.getHomeCity() : "",
                        person.getHomeStreet().length() > 0 ? person.getHomeStreet() : "");
            }

            // The row is added only when the formatted address, template text included, is not
            // empty.
            if(address.length() > 0){
                SafetyReadItem homeAddress = new SafetyReadItem();
                homeAddress.setCaption(fragment.getString(R.string.safety_read_caption_address));
                homeAddress.setValue(address);
                homeAddress.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(homeAddress);
            }

            if(person.getHomeNeighborhood().length() > 0) {
                SafetyReadItem homeNeighborhood = new SafetyReadItem();
                homeNeighborhood.setCaption(fragment.getString(R.string.safety_read_caption_home_neighborhood));
                homeNeighborhood.setValue(person.getHomeNeighborhood());
                homeNeighborhood.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(homeNeighborhood);
            }

            if(person.getHomeCountry().length() > 0) {
                SafetyReadItem homeCountry = new SafetyReadItem();
                homeCountry.setCaption(fragment.getString(R.string.safety_read_caption_home_country));
                homeCountry.setValue(person.getHomeCountry());
                homeCountry.setType(SafetyReadItem.ItemType.NORMAL);
                items.add(homeCountry);
            }

            // All rows go into a single section keyed by the string "null".
            Pair dataItem = new Pair<>("null", items);
            dataSource.add(dataItem);
        }
    }

    /**
     * Setting the person rebuilds and redraws the list at once, so no separate reload call is
     * needed.
     */
    public void setPerson(Person person) {
        this.person = person;
        reloadData();
    }

    /**
     * ビューの生成
     */
    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {

        SafetyReadItem item = (SafetyReadItem) getItem(position);

        if (convertView == null) {
            // Inflation happens only when the list has no recycled view to reuse.
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }

        View contentView = convertView.findViewById(R.id.content_view);
        // Every style and visibility below is reset on each bind because a recycled view may carry
        // state from another row type; for example, a TITLE row hides the disclosure arrow, and a
        // MAP row reusing that view needs it back.
        contentView.setBackgroundResource(R.drawable.table_cell_view);

        TextView text1 = (TextView) convertView.findViewById(R.id.title);
        text1.setTypeface(Typeface.DEFAULT_BOLD);
        text1.setTextSize(12);
        text1.setTextColor(fragment.getResources().getColor(R.color.blue));
        text1.setGravity(Gravity.LEFT);
        text1.setVisibility(View.VISIBLE);

        TextView text2 = (TextView) convertView.findViewById(R.id.description);
        text2.setTypeface(Typeface.DEFAULT);
        text2.setTextSize(14);
        text2.setGravity(Gravity.LEFT);
        text2.setVisibility(View.VISIBLE);

        ImageView profileImageView = (ImageView)contentView.findViewById(R.id.image);
        profileImageView.setVisibility(View.VISIBLE);

        ImageView disclosure = (ImageView) convertView.findViewById(R.id.accessory_disclosure_indicator);
        disclosure.setVisibility(View.VISIBLE);

        if (item != null) {

            // A null item skips all three branches and leaves the default styling from above.
            if (item.getType() == ItemType.TITLE) {
                contentView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
                text1.setTypeface(Typeface.DEFAULT_BOLD);
                text1.setTextSize(16);
                text1.setTextColor(fragment.getResources().getColor(R.color.black));
                text1.setText(item.getCaption());
                text2.setTypeface(Typeface.DEFAULT);
                text2.setTextColor(fragment.getResources().getColor(R.color.middle_gray));
                text2.setText(item.getValue());

                if(profileImage == null) {
                    profileImageView.setImageResource(R.drawable.safety_result_no_photo);
                }else{
                    profileImageView.setImageBitmap(profileImage);
                }

                // 96 dp converted to pixels and truncated; at density 2.0 this is 192 px in each
                // direction.
                profileImageView.getLayoutParams().width = ((int) (96.0f * fragment.getResources().getDisplayMetrics().density));
                profileImageView.getLayoutParams().height = ((int) (96.0f * fragment.getResources().getDisplayMetrics().density));

                disclosure.setVisibility(View.GONE);

            } else if (item.getType() == ItemType.NORMAL) {
                contentView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
                text1.setText(item.getCaption());
                text2.setText(item.getValue());
                profileImageView.setVisibility(View.GONE);
                disclosure.setVisibility(View.GONE);
            }else if (item.getType() == ItemType.MAP){
                text1.setText(item.getCaption());
                text2.setText(item.getValue());
                profileImageView.setVisibility(View.GONE);
            }
        }
        // The listener reads the position from the tag at click time, so a recycled view reports
        // the row it currently shows rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SafetyReadAdapter.this.selectedAtPosition((int) v.getTag());
            }
        });

        // The tag must be refreshed on every bind for the click lookup above to find the right
        // row.
        convertView.setTag(position);

        return convertView;
    }

    private void selectedAtPosition(int position) {
        SafetyReadItem item = (SafetyReadItem)getItem(position);

        // Taps on TITLE and NORMAL rows fall through and do nothing.
        if(item.getType() == ItemType.MAP){
            Bundle bundle = new Bundle();

            // A MAP row is built only when a location exists, so in practice the person is always
            // put into the bundle here.
            if(person.getLastKnownLocation() != null) {
                bundle.putParcelable("person", person);
            }

            // The hosting fragment must be a BaseContainerFragment; any other type makes the cast
            // in the push step throw ClassCastException.
            SafetyMapFragment mapFragment = new SafetyMapFragment();
            mapFragment.setArguments(bundle);

            ((BaseContainerFragment)fragment).pushFragment(mapFragment, R.id.fragment_container, true);
        }
    }


}
