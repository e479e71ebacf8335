/*
 * Parcelable data holder for one notice entry, whose string fields and attachment list are filled
 * through setters or read back from a Parcel. writeToParcel and the private Parcel constructor
 * move the same seventeen strings in the same order, followed by a typed Attachment list, and
 * CREATOR is how the platform rebuilds an instance from that stream. The two translate-source
 * methods return fixed, position-based lists of sanitized text: the detail title, subtitle and
 * body, or the pn title and body.
 */
package jp.minodex.core.json.commons;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;

public class Commons implements Parcelable {
    /**
     * Every field is kept as a String as received, including number_of_error, number_of_sent and
     * the *_at fields, so no parsing or validation happens here.
     */
    private String id;
    private String created_at;
    private String updated_at;
    private String commons_category;
    /**
     * Category key that IndexResponse groups and filters entries by; it is compared with equals,
     * so the text must match exactly, case included.
     */
    private String commons_jisX0402;
    private String detail_body;
    private String detail_subtitle;
    private String detail_title;
    private String detail_url;
    private String feed_label;
    private String feed_level;
    private String number_of_error;
    private String number_of_sent;
    private String pn_body;
    private String pn_title;
    private String sent_at;
    private String source_type;
    /**
     * Elements must be Parcelable, since the list is written with writeTypedList and rebuilt
     * through Attachment.CREATOR.
     */
    private List<Attachment> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCommons_category() {
        return commons_category;
    }

    public void setCommons_category(String commons_category) {
        this.commons_category = commons_category;
    }

    public String getCommons_jisX0402() {
        return commons_jisX0402;
    }

    public void setCommons_jisX0402(String commons_jisX0402) {
        this.commons_jisX0402 = commons_jisX0402;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDetail_subtitle() {
        return detail_subtitle;
    }

    public void setDetail_subtitle(String detail_subtitle) {
        this.detail_subtitle = detail_subtitle;
    }

    public String getDetail_body() {
        return detail_body;
    }

    public void setDetail_body(String detail_body) {
        this.detail_body = detail_body;
    }

    public String getDetail_title() {
        return detail_title;
    }

    public void setDetail_title(String detail_title) {
        this.detail_title = detail_title;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getFeed_label() {
        return feed_label;
    }

    public void setFeed_label(String feed_label) {
        this.feed_label = feed_label;
    }

    public String getFeed_level() {
        return feed_level;
    }

    public void setFeed_level(String feed_level) {
        this.feed_level = feed_level;
    }

    public String getNumber_of_error() {
        return number_of_error;
    }

    public void setNumber_of_error(String number_of_error) {
        this.number_of_error = number_of_error;
    }

    public String getNumber_of_sent() {
        return number_of_sent;
    }

    public void setNumber_of_sent(String number_of_sent) {
        this.number_of_sent = number_of_sent;
    }

    public String getPn_body() {
        return pn_body;
    }

    public void setPn_body(String pn_body) {
        this.pn_body = pn_body;
    }

    public String getPn_title() {
        return pn_title;
    }

    public void setPn_title(String pn_title) {
        this.pn_title = pn_title;
    }

    public String getSent_at() {
        return sent_at;
    }

    public void setSent_at(String sent_at) {
        this.sent_at = sent_at;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is a contract with the private Parcel constructor: each readString there
        // takes the next string written here, so adding, removing or reordering a field must be
        // done the same way in both places, or values shift into the wrong fields.
        parcel.writeString(id);
        parcel.writeString(this.created_at);
        parcel.writeString(this.updated_at);
        parcel.writeString(this.commons_category);
        parcel.writeString(this.commons_jisX0402);
        parcel.writeString(this.detail_body);
        parcel.writeString(this.detail_subtitle);
        parcel.writeString(this.detail_title);
        parcel.writeString(this.detail_url);
        parcel.writeString(this.feed_label);
        parcel.writeString(this.feed_level);
        parcel.writeString(this.number_of_error);
        parcel.writeString(this.number_of_sent);
        parcel.writeString(this.pn_body);
        parcel.writeString(this.pn_title);
        parcel.writeString(this.sent_at);
        parcel.writeString(this.source_type);

        // Attachments are written as a typed list; a null list is written as such and read back
        // as null.
        parcel.writeTypedList(attachments);
    }

    /**
     * Used by the platform to rebuild a Commons from a Parcel and to allocate arrays of it; both
     * paths go through the private constructor or a plain array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Commons createFromParcel(Parcel in) {
            return new Commons(in);
        }

        @Override
        public Commons[] newArray(int size) {
            return new Commons[size];
        }
    };

    /**
     * Builds an empty instance whose fields stay null until the setters fill them.
     */
    public Commons() {

    }

    /**
     * Reads back in exactly writeToParcel's order; strings written as null come back as null.
     */
    private Commons(Parcel parcel) {
        this.id = parcel.readString();
        this.created_at = parcel.readString();
        this.updated_at = parcel.readString();
        this.commons_category = parcel.readString();
        this.commons_jisX0402 = parcel.readString();
        this.detail_body = parcel.readString();
        this.detail_subtitle = parcel.readString();
        this.detail_title = parcel.readString();
        this.detail_url = parcel.readString();
        this.feed_label = parcel.readString();
        this.feed_level = parcel.readString();
        this.number_of_error = parcel.readString();
        this. number_of_sent = parcel.readString();
        this.pn_body = parcel.readString();
        this.pn_title = parcel.readString();
        this.sent_at = parcel.readString();
        this.source_type = parcel.readString();

        // Must come last, after all seventeen strings, because the typed list was written last.
        this.attachments = parcel.createTypedArrayList(Attachment.CREATOR);
    }

    // End Parcelable

    /**
     * 翻訳対象となる元文字列を返す
     *
     * @return 元文字列
     */
    public List<String> getTranslateSources() {
        // Three entries in fixed positions: index 0 is the sanitized detail title, 1 the subtitle,
        // 2 the body. Each value is passed to AppUtil.getSanitizedString even when null, so null
        // handling is left to that method.
        List<String> sources = new ArrayList<>();
        sources.add(AppUtil.getSanitizedString(this.getDetail_title()));
        sources.add(AppUtil.getSanitizedString(this.getDetail_subtitle()));
        sources.add(AppUtil.getSanitizedString(this.getDetail_body()));

        return sources;
    }

    /**
     * 翻訳対象となる元文字列を返す
     *
     * @return 元文字列
     */
    public List<String> getTranslateMoreSources() {
        // Two entries in fixed positions: index 0 the sanitized pn title, 1 the sanitized pn body,
        // the same pair FeedResponse and IndexResponse build per entry.
        List<String> sources = new ArrayList<>();
        sources.add(AppUtil.getSanitizedString(this.getPn_title()));
        sources.add(AppUtil.getSanitizedString(this.getPn_body()));

        return sources;
    }
}
