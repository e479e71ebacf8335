/*
 * Keeps a calendar response as raw JSON text and turns it into a flat list of entry objects on
 * demand. Both getDataSource and getTranslatedDataSource parse json afresh on each call and walk
 * the "topicsList" array. Within each element they visit its keys in sorted string order. Because
 * of the fresh parse, returned objects can be edited without changing json. Only json is carried
 * across a Parcel; the lists are rebuilt after restoring.
 */
package jp.minodex.jcc.json.calendar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.adapter.JCCCalendarAdapter;
import jp.minodex.jcc.net.JCCResponseContent;

import org.json.JSONArray;
import org.json.JSONObject;

public class JCCJSONCalendar extends JCCResponseContent implements Parcelable {

   // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   public JCCJSONCalendar(String json) {
      this.json = json;
   }

   protected JCCJSONCalendar(Parcel in) {
      json = in.readString();
   }

   // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   public String json;

   // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   @Override public int describeContents() {
      return 0;
   }

   // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   @Override public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(json);
   }

   // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   public static final Parcelable.Creator<JCCJSONCalendar> CREATOR
         = new Parcelable.Creator<JCCJSONCalendar>() {
      @Override public JCCJSONCalendar createFromParcel(Parcel in) {
         return new JCCJSONCalendar(in);
      }

      @Override public JCCJSONCalendar[] newArray(int size) {
         return new JCCJSONCalendar[size];
      }
   };

   // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
   public List<JSONObject> getDataSource() throws Exception {
      // Throws JSONException to the caller if json is not an object or has no "topicsList" array;
      // the whole array is then logged at error level.
      JSONArray dates = new JSONObject(json).getJSONArray("topicsList");
      Log.e(AppUtil.getTag(), "" + dates.toString());
      List<JSONObject> dataSource = new ArrayList<>();
      for (int i = 0; i < dates.length(); i++) {
         // Each array element must be an object whose values are objects too; another element type
         // makes this cast throw ClassCastException.
         JSONObject seven = (JSONObject) dates.get(i);
         Iterator<?> keys = seven.keys();
         List<String> sortedKeys = new ArrayList<>();
         while (keys.hasNext()) {
            String key = (String) keys.next();
            sortedKeys.add(key);
         }
         // Keys sort as strings, not numbers: unpadded keys "1", "2", "10" come out as "1", "10",
         // "2".
         Collections.sort(sortedKeys);
         for (int j = 0; j < sortedKeys.size(); j++) {
            JSONObject object = seven.getJSONObject(sortedKeys.get(j));
            dataSource.add(object);
         }
      }
      return dataSource;
   }

   /**
    * Follows the same walk as getDataSource but swaps in entries of translated, with count as the
    * next unused index. Per item, subject is handled before ext_col_01, so translated must follow
    * that order. count advances only on a replacement. With ["A","B","C"], a first item having
    * both fields non-empty and a second with only a subject, the first gets "A" and "B" and the
    * second gets "C". A null or exhausted translated leaves the remaining text as it is.
    */
   public List<JSONObject> getTranslatedDataSource(List<String> translated) throws Exception {
      JSONArray dates = new JSONObject(json).getJSONArray("topicsList");
      Log.e(AppUtil.getTag(), "" + dates.toString());
      List<JSONObject> dataSource = new ArrayList<>();
      int count = 0;
      for (int i = 0; i < dates.length(); i++) {
         JSONObject seven = (JSONObject) dates.get(i);
         Iterator<?> keys = seven.keys();
         List<String> sortedKeys = new ArrayList<>();
         while (keys.hasNext()) {
            String key = (String) keys.next();
            sortedKeys.add(key);
         }
         Collections.sort(sortedKeys);
         for (int j = 0; j < sortedKeys.size(); j++) {
            JSONObject item = seven.getJSONObject(sortedKeys.get(j));
            if (item.has("subject")) {
               Object o = item.get("subject");
               // Only an array-valued subject is replaced, and only when the text
               // JCCCalendarAdapter.getSubject builds from it is non-empty; the translation is
               // stored as a one-element array.
               if (o instanceof JSONArray) {
                  String string = JCCCalendarAdapter.getSubject((JSONArray) o);
                  if (string.length() > 0 && translated != null) {
                     if (translated.size() > count) {
                        List<String> subject = new ArrayList<>();
                        subject.add(translated.get(count));
                        item.put("subject", new JSONArray(subject));
                        count++;
                     }
                  }
               }
            }
            if (item.has("ext_col_01")) {
               // An empty ext_col_01 uses no translation, keeping later entries aligned with
               // translated.
               if (item.getString("ext_col_01").length() != 0) {
                  if (translated != null) {
                     if (translated.size() > count) {
                        item.put("ext_col_01", translated.get(count));
                        count++;
                     }
                  }
               }
            }
            // Every item is added whether or not it was translated.
            dataSource.add(item);
         }
      }
      return dataSource;
   }
}
