/*
 * Loads a list of Twitter accounts from a bundled JSON asset and shows them as one titled section,
 * each row with screen name, user id and profile picture. The constructor starts fetch, which
 * reads the asset on a worker thread. fetchSuccess parses it, starts one download thread per
 * profile image URL, then posts to the main thread to build dataSource and redraw. Each finished
 * image is posted back into profileImages, which getAmazingView searches by URL on every bind.
 * Tapping a row pushes a browser fragment onto the parent container.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.twitter.Account;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.minodex.guide.fragment.TwitterBrowserFragment;
import jp.minodex.guide.fragment.TwitterFragment;
import jp.minodex.guide.list.item.TwitterItem;

public class TwitterAdapter extends CoreAdapter {

    /**
     * Parsed account list, assigned on a worker thread in fetchSuccess and read on the main thread
     * when the data source is built and when rows are bound.
     */
    Account[] accounts;
    /**
     * Filled on the main thread as each image thread finishes and read in getAmazingView; each
     * addition redraws the list.
     */
    List<Pair<String, Bitmap>> profileImages;

/*
 * - Constructor
 */
    public TwitterAdapter(Fragment fragment) {
        super(fragment);
        // The list must exist before fetch starts, because image threads post additions to it.
        if (profileImages == null) {
            profileImages = new ArrayList<Pair<String, Bitmap>>();
        }
        fetch();        //データセット取得
    }


/*
 *  instance methods (private)
 */

    private void fetch() {

        ((TwitterFragment)fragment).presentIndicator();              //インディケータ表示
        // Reading the asset happens off the main thread, so both fetchSuccess and fetchFailure are
        // entered from this worker thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //アセットからTwitterアカウントを設定したファイルを読み込む(JSON)
                    String response = AppUtil.loadTextAsset("twitter_account.json", fragment.getActivity());

                    fetchSuccess(response);

                } catch (Exception e) {
                    fetchFailure(e);
                }
            }
        }).start();
    }


    /**
     * Runs on the worker thread, so every view change goes through handler.post. A parse failure
     * goes to fetchFailure just like a read failure.
     */
    private void fetchSuccess(String response) {
        try {
            //JSONからアカウント一覧を生成
            accounts = new Gson().fromJson(response, Account[].class);

            //プロファイル画像をロード
            loadProfileImages();

            // Images are still loading when this runs, so the list first shows placeholders; each
            // image thread posts a notifyDataSetChanged when it finishes.
            handler.post(new Runnable(){
                @Override
                public void run() {
                    ((TwitterFragment) fragment).hideIndicator();    //インディケータ非表示
                    generateDataSource();                           //リスト表示用データソース作成
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            fetchFailure(e);
        }
    }

    /**
     * Starts one thread per account whose image URL is non-empty. Accounts with an empty URL never
     * get an entry in profileImages, and getAmazingView hides their image view instead.
     */
    private void loadProfileImages() {

        for (final Account account : accounts) {
            final String URLString = account.getProfile_image_url();

            if (URLString.length() >= 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            //画像を取得
                            Bitmap bitmap = HttpClient.getImage(URLString);

                            //画像URLと取得した画像をペアにして保持する
                            final Pair<String,Bitmap> pair = new Pair<String,Bitmap>(account.getProfile_image_url(), bitmap);

                            //プロフィール画像へ取得した画像をプール
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Adding on the main thread means profileImages is only
                                    // changed on the thread where getAmazingView iterates it.
                                    profileImages.add(pair);
                                    notifyDataSetChanged();
                                }
                            });

                        } catch (Exception e) {
                            // A failed download adds no pair, so that row keeps showing its
                            // placeholder image.
                            fetchFailure(e);
                        }
                    }
                }).start();
            }
        }
    }


    /* Twitter内アカウントのリストを追加
     **/
    private void generateDataSource() {
        try {
            //データソースをクリア
            dataSource.clear();

            // All accounts go into a single section, in the order they appear in the JSON, under
            // the twitter_section_label string.
            List<TwitterItem> items = new ArrayList<TwitterItem>();

            for (Account account : accounts) {
                TwitterItem item = new TwitterItem();
                item.setAccount(account);

                items.add(item);
            }

            Pair<String, List <TwitterItem>> pair = new Pair<String, List <TwitterItem>>(fragment.getString(R.string.twitter_section_label), items);

            dataSource.add(pair);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
    /*
     * - ListViewのアイテムビューを生成して返すメソッド(AmazingAdapterから継承しオーバーライド)
     */

        //再利用可能なViewの取得
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }

        //選択中のデータを取得
        TwitterItem item = (TwitterItem)getItem(position);

        //リストアイテムに表示するラベルを取得
        TextView title = (TextView)convertView.findViewById(R.id.title);
        // Visibility is reset on every bind because a recycled view may still be GONE from an
        // earlier row that had no user id or no image URL.
        TextView description = (TextView)convertView.findViewById(R.id.description);
        description.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);

        if (item != null) {
            //リストアイテムに表示するラベル文字列を更新
            title.setText(item.getAccount().getScreen_name());
            if (item.getAccount().getUser_id().length() > 0) {
                description.setText(item.getAccount().getUser_id());
            } else {
                description.setVisibility(View.GONE);
            }

            // プロフィール画像があれば設定する
            boolean bImageLoaded = false;
            // Linear search by URL. The first downloaded pair whose URL equals this account's
            // wins, so two accounts sharing a URL show the same bitmap.
            for (Pair<String, Bitmap> profileImage : profileImages) {
                if (profileImage.first.equals(item.getAccount().getProfile_image_url())) {
                    imageView.setImageBitmap(profileImage.second);
                    bImageLoaded = true;
                    break;
                }
            }

            //プロフィール画像が無い時
            if ((bImageLoaded == false)&&(item.getAccount().getProfile_image_url().length() > 0)) {

                //プロフィール画像が設定されていない時、指定された代替画像をロードする
                int imageResourceID =
                        fragment.getResources().getIdentifier(item.getAccount().getProfile_image_placeholder(), "drawable", fragment.getActivity().getPackageName());
                imageView.setImageResource(imageResourceID);

            } else if (item.getAccount().getProfile_image_url().length() < 1){
                imageView.setVisibility(View.GONE);     //プロフィール画像URLの指定が無い時は画像ビュー自体を消す
            }

            //ImageViewのサイズを設定
            imageView.getLayoutParams().width  = (int)(44 * fragment.getResources().getDisplayMetrics().density);
            imageView.getLayoutParams().height = (int)(44 * fragment.getResources().getDisplayMetrics().density);

        }

        // The listener reads the tag at click time, so a recycled view opens the row it was last
        // bound to, not the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedAtPosition((Integer)view.getTag());
            }
        });

        //タグに自分のポジションを設定
        convertView.setTag(position);
        return convertView;
    }

/*
 *  selectedAtPosition(int position)
 *  position  セルの位置
 */
    private void selectedAtPosition(int position) {

        //セルが選択された時にブラウザでURL先のtwitterアカウントを開く

        TwitterItem item = (TwitterItem) getItem(position);

        // The bundle carries the account URL, the screen name as the new title, and the current
        // screen's title as back text for the pushed fragment.
        Bundle bundle = new Bundle();
        bundle.putString("url_string", item.getAccount().getUrl());
        bundle.putString("navigation_title_text", item.getAccount().getScreen_name());
        bundle.putString("navigation_back_text", ((TwitterFragment) fragment).getNavigationTitleText());

        //セルの位置が0の時は通常のブラウザで開く
        Fragment fragment = new BrowserFragment();
        if (position > 0) {
            fragment = new TwitterBrowserFragment();
        }
        // The local variable shadows the field, so the parent container is reached through
        // this.fragment.
        fragment.setArguments(bundle);
        ((BaseContainerFragment) this.fragment.getParentFragment()).pushFragment(fragment, true);
    }
}
