/*
 * Feeds a sectioned list where dataSource is an ordered list of (section title, items) pairs. Each
 * position method maps a flat list position onto a section and an offset by summing section sizes.
 * Paged JSON responses are combined by mergeResponse, which matches sections by title and then
 * reports through the handler whether more pages remain. Header methods hide or blank sections
 * whose title is null or the text "null". fetchFailure hides the owning fragment's progress
 * indicator and sends an error log.
 */
package jp.minodex.core.list;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.guide.log.LogData;
import jp.minodex.guide.log.Logger;
import jp.ixsavel.kcv1.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拡張可能なAdapterクラス
 * セクション付きのリストを描画する
 */

public class CoreAdapter extends AmazingAdapter {
    public Fragment fragment;
    /**
     * Item positions run through the sections in list order with no gaps, so a section with no
     * items takes no positions.
     */
    public List<Pair<String, ? extends List<?>>> dataSource;

    /**
     * The response merged so far; while it is null, mergeResponse treats the next response as the
     * first page.
     */
    public JSONObject jsonObject;
    public JSONArray jsonArray;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter; that thread must have a looper, and posted work runs there.
     */
    public Handler handler = new Handler();

    public CoreAdapter(Fragment fragment){
        this.fragment = fragment;
        this.dataSource = new ArrayList<Pair<String, ? extends List<?>>>();
    }

    public void fetchFailure(final Exception e) {
        // The hide is posted so it runs on the handler's thread, and it assumes fragment is a
        // CoreFragment; any other Fragment type throws ClassCastException when the task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((CoreFragment)fragment).hideIndicator();
            }
        });
        
        // エラーログ
        LogData logData = new LogData();
        logData.prettyFunction = AppUtil.getTag();
        // A null exception still produces a log entry, with fixed placeholder text in place of the
        // message.
        if (e != null) {
            logData.message = "Error occured. See exception message in \"response\". ";
            logData.response = e.getMessage();
        }
        else {
            logData.message = "Unknown error occured.";
            logData.response = "No exception message.";
        }
        Logger.getInstance().send(fragment.getActivity(), logData);
    }

    /**
     * 次ページのリクエストを行うための処理
     * @param page
     */
    @Override
    protected void onNextPageRequested(int page) {

    }

    /**
     * 次ページがあるかどうかをAdapterに知らせるメソッド
     */
    public void notifyNoMorePagesIfNeeded(JSONObject json) throws Exception {
        // オプション系パラメータが返ってくる場合は次ページの取得要否を見る
        if (json.has("nbResults") && json.has("page") && json.has("limit")) {
            int nbResults = json.getInt("nbResults");
            int page = json.getInt("page");
            int limit = json.getInt("limit");
            // More pages remain while the items covered so far are fewer than the total: page 2
            // with limit 20 covers 40 of 45 results, so more may follow; page 3 covers 60, so
            // paging ends.
            if ((page * limit) < nbResults) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyMayHaveMorePages();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyNoMorePages();
                    }
                });
            }
        } else {
            // Responses lacking any of the three paging keys are treated as the last page.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyNoMorePages();
                }
            });
        }
    }

    public JSONArray searchResultsForSectionTitle(JSONArray β, String sectionTitle) throws  Exception {
        JSONArray ret = null;
        // results内の各要素について
        for (int i = 0; i < β.length(); i++) {

            // jsonObjectをJSONObjectにキャスト
            JSONObject temp = (JSONObject)β.get(i);
            // getString throws when a section has no title key; a JSON null title reads as the
            // text "null", which is why that string counts as untitled.
            String title = temp.getString("title");

            // sectionのタイトルがnullかどうかを見る
            if (title != null && !title.equals("null")) {

                // 同じタイトルがあればそのresultsを返す
                if (title.equals(sectionTitle)) {
                    // Only the first section with a matching title is used; later sections sharing
                    // that title are ignored.
                    ret = temp.getJSONArray("results");
                    break;
                }
            }

        }
        return ret;
    }


    public boolean hasSectionTitle(JSONArray array, String sectionTitle) throws  Exception {
        boolean ret = false;
        // results内の各要素について
        for (int i = 0; i < array.length(); i++) {

            // jsonObjectをJSONObjectにキャスト
            JSONObject temp = (JSONObject)array.get(i);
            String title = temp.getString("title");

            // sectionのタイトルがnullかどうかを見る
            if (title != null && !title.equals("null")) {

                // 同じタイトルがあればtrue
                if (title.equals(sectionTitle)) {
                    ret = true;
                    break;
                }
            }

        }
        return ret;
    }
    /**
     * レスポンスのマージ処理
     * sectionタイトルが同じ場合に、resultsの中身を結合します。
     */
    public JSONObject mergeResponse(String responseString) throws Exception {
        JSONObject ret = null;
        // The first response is returned as parsed, with its paging keys checked; this method does
        // not assign jsonObject itself.
        if(jsonObject == null) {
            JSONObject b = new JSONObject(responseString);
            notifyNoMorePagesIfNeeded(b);
            ret = b;
        } else {
            JSONObject b = new JSONObject(responseString);
            JSONArray a0 = new JSONArray();

            // 変数にまとめる
            JSONArray α = jsonObject.getJSONArray("sections");
            JSONArray β = b.getJSONArray("sections");

            // αの中身ループ
            for (int i = 0; i < α.length(); i++) {

                // αの中身を取得
                JSONObject temp = (JSONObject)α.get(i);
                String sectionTitle = temp.getString("title");
                // results is the array held inside jsonObject, so the appends below also grow the
                // existing response's section.
                JSONArray results = temp.getJSONArray("results");

                // sectionのタイトルがnullかどうかを見る
                if (sectionTitle != null && !sectionTitle.equals("null")) {

                    // 結合処理
                    JSONArray resultsTemp = searchResultsForSectionTitle(β, sectionTitle);

                    // 結合すべきresultが存在すれば、それをresultsにコピーする
                    if(resultsTemp != null) {
                        for(int j = 0; j < resultsTemp.length(); j++) {
                            // Example: existing A:[1,2], B:[3] and new B:[4], C:[5] end as
                            // A:[1,2], B:[3,4], C:[5], with the existing sections first in their
                            // order.
                            results.put(results.length(), resultsTemp.get(j));
                        }
                    }
                }

                // a0に新しい項目を追加する
                JSONObject o = new JSONObject();
                o.put("title", sectionTitle);
                o.put("results", results);
                a0.put(o);
            }

            // hasSectionTitle() による存在チェックをしないと、セクションが重複してしまう
            // βの中身ループ
            for (int i = 0; i < β.length(); i++) {

                // βの中身を取得
                JSONObject temp = (JSONObject)β.get(i);
                String sectionTitle = temp.getString("title");
                // Untitled sections of the new response, and those whose titles are absent from the
                // existing ones, are appended after all existing sections.
                if (sectionTitle == null || sectionTitle.equals("null") || !hasSectionTitle(α, sectionTitle)) {
                    JSONArray results = temp.getJSONArray("results");

                    // a0に新しい項目を追加する
                    JSONObject o = new JSONObject();
                    o.put("title", sectionTitle);
                    o.put("results", results);
                    a0.put(o);
                }
            }

            JSONObject b0 = new JSONObject();
            b0.put("sections", a0);
            // Paging values come from the newer response and only these five keys are kept; b.get
            // throws JSONException when one is absent, so the whole merge fails.
            b0.put("responseType", b.get("responseType"));
            b0.put("nbResults", b.get("nbResults"));
            b0.put("page", b.get("page"));
            b0.put("limit", b.get("limit"));
            notifyNoMorePagesIfNeeded(b0);

            ret = b0;
        }
        return ret;
    }

    /**
     * セクションヘッダの表示制御を行う。
     */
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        String[] sectionsData = (String[])getSections();
        int section = getSectionForPosition(position);
        String sectionTitle = sectionsData[section];

        TextView lSectionTitle = (TextView) view.findViewById(R.id.section);

        // The header shows only when the caller asks for it and the section has a real title;
        // otherwise GONE removes it from layout.
        if (displaySectionHeader && sectionTitle != null && !sectionTitle.equals("null")){
            lSectionTitle.setText(sectionTitle);
            lSectionTitle.setPadding(8,8,0,0);
            lSectionTitle.setVisibility(View.VISIBLE);
        } else {
            lSectionTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * セクションの色などの設定行う。
     * セクション変更時に呼ばれる。
     * @param view セクションのView
     * @param position セクションの位置
     * @param alpha　セクションの不透明さ
     */
    @Override
    public void configurePinnedHeader(View view, int position, int alpha) {
        String[] sectionsData = (String[])getSections();
        int section = getSectionForPosition(position);
        String sectionTitle = sectionsData[section];

        TextView lSectionTitle = (TextView) view;
        // Untitled sections get a transparent background and text so the pinned header shows
        // nothing.
        if (sectionTitle != null && !sectionTitle.equals("null")) {
            lSectionTitle.setText(sectionTitle);
            lSectionTitle.setBackgroundDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.table_section_view_blue));
            lSectionTitle.setPadding(8, 8, 0, 0);
            lSectionTitle.setTextColor(Color.WHITE & alpha << 24);
        } else {
            lSectionTitle.setBackgroundColor(Color.TRANSPARENT);
            lSectionTitle.setTextColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (dataSource == null) {
            return 0;
        }

        // section is clamped into 0..size-1; with an empty dataSource it ends as -1, the loop
        // never runs and 0 is returned.
        if (section < 0) {
            section = 0;
        }

        if (section >= dataSource.size()) {
            section = dataSource.size() - 1;
        }

        int c = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            if (section == i) {
                // Returns the total size of earlier sections: with sizes [3, 2, 4], section 2
                // starts at position 5.
                return c;
            }

            c += dataSource.get(i).second.size();
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (dataSource == null) {
            return -1;
        }

        int c = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            // Ranges are half-open, so with sizes [3, 2, 4] position 4 falls in section 1 (3..4);
            // negatives, positions past the total and empty sections never match, giving -1.
            if (position >= c && position < c + dataSource.get(i).second.size()) {
                return i;
            }

            c += dataSource.get(i).second.size();
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Titles in section order, indexed the same way as getSectionForPosition results.
        String[] sections = new String[dataSource.size()];
        for (int i = 0; i < dataSource.size(); i++) {
            sections[i] = dataSource.get(i).first;
        }

        return sections;
    }

    @Override
    public int getCount() {
        if (dataSource == null) {
            return 0;
        }

        int c = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            c += dataSource.get(i).second.size();
        }

        return c;
    }

    @Override
    public Object getItem(int position) {
        if (dataSource == null) {
            return null;
        }

        int c = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            if (position >= c && position < c + dataSource.get(i).second.size()) {
                // position - c is the offset inside the matched section: with sizes [3, 2, 4],
                // position 6 returns item 1 of section 2.
                return dataSource.get(i).second.get(position - c);
            }

            c += dataSource.get(i).second.size();
        }

        return null;

    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

}
