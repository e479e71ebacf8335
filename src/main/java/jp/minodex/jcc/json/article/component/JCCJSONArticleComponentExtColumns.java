/*
 * Bundles column entries two ways and passes both through a Parcel: straight as one flat list, and
 * group as a map from a string key to a list of columns. writeToParcel writes the flat list, then
 * the map's entry count, then each key followed by its list. The Parcel constructor reads them
 * back in the same order and rebuilds group as a new HashMap.
 */
package jp.minodex.jcc.json.article.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JCCJSONArticleComponentExtColumns implements Parcelable {

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public JCCJSONArticleComponentExtColumns() {

	}

	private JCCJSONArticleComponentExtColumns(Parcel source) {
		// Each entry is rebuilt with the single-column CREATOR, so that class's field order
		// governs this part of the stream.
		straight = source.createTypedArrayList(JCCJSONArticleComponentExtColumn.CREATOR);
		// size is the entry count written before the pairs; a value of 2 means two key-list pairs
		// follow.
		int size = source.readInt();
		group = new HashMap<String, List<JCCJSONArticleComponentExtColumn>>();
		for( int i = 0; i < size; i ++ ) {
			String key = source.readString();
			List<JCCJSONArticleComponentExtColumn> value = source.createTypedArrayList(JCCJSONArticleComponentExtColumn.CREATOR);
			group.put(key, value);
		}
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public List<JCCJSONArticleComponentExtColumn>						straight;
	public Map<String, List<JCCJSONArticleComponentExtColumn>>	group;

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public int describeContents() {
		return 0;
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(straight);
		// group must be non-null here or group.size() throws NullPointerException; an empty map
		// writes a count of 0 and no pairs.
		dest.writeInt(group.size());
		// Entries go out in the map's iteration order, which need not be stable. Each key sits
		// directly before its own list, so reading still rebuilds the same pairs.
		Iterator<Map.Entry<String, List<JCCJSONArticleComponentExtColumn>>> iterator = group.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<JCCJSONArticleComponentExtColumn>> e = iterator.next();
			dest.writeString(e.getKey());
			dest.writeTypedList(e.getValue());
		}
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public static final Parcelable.Creator	CREATOR			= new Parcelable.Creator() {
																								@Override
																								public				JCCJSONArticleComponentExtColumns createFromParcel(Parcel source)
																								{
																										return new JCCJSONArticleComponentExtColumns(source);
																								}

																								@Override
																								public				JCCJSONArticleComponentExtColumns[] newArray(int size)
																								{
																										return new JCCJSONArticleComponentExtColumns[size];
																								}
																							};
}
