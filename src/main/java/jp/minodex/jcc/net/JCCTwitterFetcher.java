/*
 * Loads the Twitter component list with a GET on a background Thread and parses it with Gson. It
 * posts the result, or the exception, back through a Handler to the thread that built the fetcher.
 * The fragment's loading indicator is shown before the request and hidden after either outcome. A
 * null fragment fails at once, on the calling thread, without any request.
 */
package jp.minodex.jcc.net;

import android.os.Handler;

import com.google.gson.Gson;

import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.net.HttpClient;
import jp.minodex.jcc.json.twitter.component.JCCJSONTwitterComponent;

public class JCCTwitterFetcher {


    private CoreFragment fragment;
    private FetchListener listener;
    /**
     * Bound to the constructing thread's Looper, so onSuccess, onFailed and the indicator calls
     * all run on that thread.
     */
    private Handler handler = new Handler();

    public interface FetchListener {
        void onSuccess(JCCJSONTwitterComponent[] components);

        void onFailed(Exception e);
    }

    public JCCTwitterFetcher(CoreFragment fragment,FetchListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * presentIndicator is posted before the worker thread starts, so it always runs ahead of the
     * hideIndicator that the worker posts.
     */
    public void fetch() {
        final String URLString = JCCURLStringFactory.JCCTwitter();
        // Fragment チェック
        if (fragment == null) {
            if (listener != null) {
                listener.onFailed(new Exception("Fragment isn't set."));
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.presentIndicator();
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String JSONString = HttpClient.getString(URLString);

                        // JSON → コンテンツ
                        final JCCJSONTwitterComponent[] components = new Gson().fromJson(JSONString, JCCJSONTwitterComponent[].class);
                        final Boolean hasLink = (components != null && components.length > 0);
                        // components is passed on unchanged: an empty array stays empty, and an
                        // empty body that Gson reads as null arrives as null.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(components);
                                }
                                fragment.hideIndicator();
                            }
                        });
                    }
                    // エラー時(※HTTP ERROR CODEがステータスOK以外、JSON異常に対応)
                    catch (Exception e) {
                        // This final copy is what the posted Runnable captures to report the
                        // failure.
                        final Exception e1 = e;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) { listener.onFailed(e1); }
                                fragment.hideIndicator();
                            }
                        });
                    }
                }
            }).start();
        }
    }


}
