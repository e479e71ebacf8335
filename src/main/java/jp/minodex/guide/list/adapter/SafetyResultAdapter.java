/*
 * Lists the people in a PersonFinderResponse and fills in their photos in the background.
 * setResponse stores the response, builds one row per person at once through reloadData, and then
 * starts a worker thread. The thread downloads a bitmap for each person that has a photo URL into
 * profileImages, which the UI thread also reads, and posts reloadData through handler when it
 * finishes or fails. getAmazingView builds each row's name and description and matches bitmaps by
 * person record id. A tap pushes a SafetyReadFragment that carries the person and, once it has
 * loaded, that person's bitmap.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.component.Note;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.json.google.component.Pfif;
import jp.minodex.core.json.google.response.PersonFinderResponse;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.SafetyReadFragment;
import jp.minodex.guide.list.item.SafetyResultItem;
import jp.minodex.guide.log.LogData;
import jp.minodex.guide.log.Logger;

public class SafetyResultAdapter extends CoreAdapter {

    /**
     * Stays null until setResponse; while it is null, generateDataSource leaves the list empty and
     * loadProfileImages starts no thread.
     */
    private PersonFinderResponse response;
    /**
     * Pairs of person record id and downloaded bitmap. The worker thread appends to it while the
     * UI thread iterates, and CopyOnWriteArrayList lets each iteration run over a snapshot without
     * ConcurrentModificationException.
     */
    List<Pair<String, Bitmap>> profileImages;

    /**
     * コンストラクタ
     */
    public SafetyResultAdapter(Fragment fragment) {
        super(fragment);

        if (this.profileImages == null) {
            this.profileImages = new CopyOnWriteArrayList<>();
        }
    }


    /**
     * Called from the worker thread on download failure. It sends a LogData tagged with
     * AppUtil.getTag(), using the exception message or, when the exception is null, fixed
     * placeholder text.
     */
    @Override
    public void fetchFailure(Exception e) {

        LogData logData = new LogData();
        logData.prettyFunction = AppUtil.getTag();

        if (e != null) {
            logData.message = "Error occured. See exception message in \"response\". ";
            logData.response = e.getMessage();
        } else {
            logData.message = "Unknown error occured.";
            logData.response = "No exception message.";
        }

        Logger.getInstance().send(fragment.getActivity(), logData);
    }

    private void loadProfileImages() {
        if (response != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Pfif pfif = response.getPfif();

                        // The URL is the person's photo URL unless the last note has a non-empty
                        // one. With notes [b, ""], the last note is empty, so the person's own URL
                        // is kept and note b is never checked.
                        for (Person person : pfif.getPersons()) {
                            String URLString = person.getPhotoUrl();

                            List<Note> notes = person.getNotes();
                            if (notes.size() > 0) {
                                Note note = notes.get(notes.size() - 1);
                                if (note.getPhotoUrl().length() > 0) {
                                    URLString = notes.get(notes.size() - 1).getPhotoUrl();
                                }
                            }

                            if (URLString.length() > 0) {
                                Log.e(AppUtil.getTag(), URLString);

                                // The blocking download runs here on the worker thread, one person
                                // at a time in list order.
                                Bitmap bitmap = HttpClient.getImage(URLString);

                                Pair<String, Bitmap> pair = new Pair<>(person.getPersonRecordId(), bitmap);

                                profileImages.add(pair);
                            }
                        }
                        // The reload is posted to handler instead of being run on the worker
                        // thread, so the rebuild and the notify happen on handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                reloadData();
                            }
                        });
                    } catch (Exception e) {
                        fetchFailure(e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                reloadData();
                            }
                        });
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * リストの更新
     */
    public void reloadData() {
        generateDataSource();
        notifyDataSetChanged();
    }

    /**
     * データソースの生成
     */
    private void generateDataSource() {

        dataSource.clear();

        if (response != null) {
            List<SafetyResultItem> items = new ArrayList<>();

            Pfif pfif = response.getPfif();

            // Rows follow the order of the persons in the response, one SafetyResultItem each.
            for (Person person : pfif.getPersons()) {
                SafetyResultItem item = new SafetyResultItem();
                item.setPerson(person);
                items.add(item);
            }

            Pair dataItem = new Pair<>("null", items);
            dataSource.add(dataItem);
        }
    }

    public PersonFinderResponse getResponse() {
        return response;
    }

    public void setResponse(PersonFinderResponse response) {
        // The response is stored before reloadData runs so the names appear right away;
        // loadProfileImages then reloads again once the photos arrive.
        this.response = response;
        reloadData();
        loadProfileImages();
    }

    /**
     * ビューの生成
     */
    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {

        SafetyResultItem item = (SafetyResultItem) getItem(position);

        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }

        View contentView = convertView.findViewById(R.id.content_view);
        // Styles and visibilities are reset on every bind, since a recycled view may have hidden
        // text2 for an earlier row.
        contentView.setBackgroundResource(R.drawable.table_cell_view);

        TextView text1 = (TextView) convertView.findViewById(R.id.title);
        text1.setTypeface(Typeface.DEFAULT_BOLD);
        text1.setTextSize(16);
        text1.setGravity(Gravity.LEFT);
        text1.setVisibility(View.VISIBLE);

        TextView text2 = (TextView) convertView.findViewById(R.id.description);
        text2.setTypeface(Typeface.DEFAULT);
        text2.setTextSize(14);
        text2.setGravity(Gravity.LEFT);
        text2.setVisibility(View.VISIBLE);

        ImageView profileImage = (ImageView) contentView.findViewById(R.id.image);
        profileImage.setVisibility(View.VISIBLE);

        ImageView disclosure = (ImageView) convertView.findViewById(R.id.accessory_disclosure_indicator);
        disclosure.setVisibility(View.VISIBLE);

        if (item != null) {

            String name = item.getPerson().getFullName();
            if (item.getPerson().getAlternateNames().length() > 0) {
                name = String.format(fragment.getString(R.string.safety_result_name_template), item.getPerson().getFullName(), item.getPerson().getAlternateNames());
            }

            text1.setText(name);

            String description = "";

            // Sex plus age uses the combined template, sex alone the sex template, and age alone
            // the age template; with neither, the description stays "".
            if (item.getPerson().getSex().length() > 0) {
                String gender = fragment.getString(R.string.safety_result_gender_male);
                if (item.getPerson().getSex().equals("female")) {
                    gender = fragment.getString(R.string.safety_result_gender_female);
                }

                if (item.getPerson().getAge().length() > 0) {
                    description = String.format(fragment.getString(R.string.safety_result_age_and_sex_template), item.getPerson().getAge(), gender);
                } else {
                    description = String.format(fragment.getString(R.string.safety_result_sex_template), gender);
                }
            } else {
                if (item.getPerson().getAge().length() > 0) {
                    description = String.format(fragment.getString(R.string.safety_result_age_template), item.getPerson().getAge());
                }
            }


            if(item.getPerson().getEntryDate().length() > 0) {
                String entryDate = AppUtil.parseEntryDate(item.getPerson().getEntryDate());
                if(entryDate != null) {
                    // The converted entry date goes on a new line after whatever description was
                    // built; a null conversion leaves the description unchanged.
                    description = String.format("%s\n%s", description, entryDate);
                }
            }

            if (description.length() > 0) {
                text2.setText(description);
            } else {
                // Hiding the second line keeps a row with no details from showing an empty text
                // area.
                text2.setVisibility(View.GONE);
            }

            boolean isSet = false;
            // A linear search by record id where the first match wins; until the worker thread
            // adds a match, the no-photo drawable is shown.
            for (Pair<String, Bitmap> pair : profileImages) {
                if (pair.first.equals(item.getPerson().getPersonRecordId())) {
                    profileImage.setImageBitmap(pair.second);
                    isSet = true;
                    break;
                }
            }

            if (!isSet) {
                profileImage.setImageResource(R.drawable.safety_result_no_photo);
            }

            // 44 dp converted to pixels; at density 3.0 this is 132 px in each direction.
            profileImage.getLayoutParams().width = ((int) (44.0f * fragment.getResources().getDisplayMetrics().density));
            profileImage.getLayoutParams().height = ((int) (44.0f * fragment.getResources().getDisplayMetrics().density));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag set just below, so a recycled view opens the
                // row it currently shows.
                SafetyResultAdapter.this.selectedAtPosition((int) v.getTag());
            }
        });

        convertView.setTag(position);

        return convertView;
    }

    private void selectedAtPosition(int position) {

        SafetyResultItem item = (SafetyResultItem) getItem(position);

        Bitmap profileImage = null;
        // Same lookup as in getAmazingView; the bitmap is left null when its download has not
        // finished or never ran.
        for (Pair<String, Bitmap> pair : profileImages) {
            if (pair.first.equals(item.getPerson().getPersonRecordId())) {
                profileImage = pair.second;
                break;
            }
        }

        Bundle bundle = new Bundle();

        // The "profile_image" key is included only when a bitmap exists, and "person" is always
        // included.
        if (profileImage != null) {
            bundle.putParcelable("profile_image", profileImage);
        }

        bundle.putParcelable("person", item.getPerson());

        // This local shadows the adapter's fragment field, so the push below uses this.fragment,
        // which must be a BaseContainerFragment for the cast to succeed.
        SafetyReadFragment fragment = new SafetyReadFragment();
        fragment.setArguments(bundle);

        ((BaseContainerFragment) this.fragment).pushFragment(fragment, R.id.fragment_container, true);
    }

    private String GMT2JST(String dateStr) {
        String dateJST = null;
        try {
            SimpleDateFormat dfFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dfFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateGMT = dfFrom.parse(dateStr);
            long dateTmp = dateGMT.getTime() + 9 * 60 * 60 * 1000;
            dateGMT.setTime(dateTmp);
            SimpleDateFormat dfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dfTo.setTimeZone(TimeZone.getTimeZone("JST"));
            dateJST = dfTo.format(dateGMT);
        } catch (ParseException e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
        return dateJST;
    }
}
