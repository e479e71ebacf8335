/*
 * Wraps a list of JCCJSONTopicsListComponentTopic objects in a JCCResponseContent subclass that
 * can be written to and rebuilt from an Android Parcel through CREATOR.
 */
package jp.minodex.jcc.json.topics_list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;
import jp.minodex.jcc.net.JCCResponseContent;

/**
 * JCCJSONTopicsListコンテンツのJSONオブジェクト.
 */
public class JCCJSONTopicsList extends JCCResponseContent implements Parcelable {

    /**
     * トピックスリスト
     */
    public List<JCCJSONTopicsListComponentTopic> topicsList;

    /**
     * コンストラクタ.
     */
    public JCCJSONTopicsList() {
    }


    /* Parcelable用実装 *********************************************************************/

    /**
     * コンストラクタ.
     */
    private JCCJSONTopicsList(Parcel in) {
        // createTypedArrayList pairs with writeTypedList in writeToParcel and calls the topic
        // CREATOR once per element; a null list written there reads back as null.
        topicsList = in.createTypedArrayList(JCCJSONTopicsListComponentTopic.CREATOR);
    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only topicsList is written, so any state held by the JCCResponseContent superclass does
        // not travel in the parcel.
        out.writeTypedList(topicsList);
    }

    /**
     * CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        /**
         * バリューオブジェクトを生成.
         */
        @Override
        public JCCJSONTopicsList createFromParcel(Parcel in) {
            // Rebuilds the wrapper by reading the single typed list that writeToParcel wrote.
            return new JCCJSONTopicsList(in);
        }

        /**
         * バリューオブジェクトの配列を生成.
         */
        @Override
        public JCCJSONTopicsList[] newArray(int size) {
            return new JCCJSONTopicsList[size];
        }
    };

}
