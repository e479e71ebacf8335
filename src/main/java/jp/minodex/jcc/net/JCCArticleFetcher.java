/*
 * Posts a parameter string to a URL on a new thread, replaces each empty JSON array with null,
 * parses the body with Gson into an article object and delivers it, wrapped in a JCCResponse, to
 * the listener through the handler. It keeps its own fragment field, typed as the article
 * fragment. The null check and the indicator show and hide calls use that field. Success and
 * failure each call the listener first and then hide the indicator, on the handler's thread.
 */
package jp.minodex.jcc.net;

import android.util.Log;

import com.google.gson.Gson;

import java.util.regex.Pattern;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.fragment.JCCArticleFragment;
import jp.minodex.jcc.json.article.JCCJSONArticle;

/*
    Article Fetcher
 */
public class JCCArticleFetcher extends JCCFetcher {

    //region Variable

    public JCCArticleFragment fragment = null;

    //endregion

    //region Constructor

    public JCCArticleFetcher(JCCArticleFragment fragment) {
        super(fragment);
        // Sets the field declared here, which hides the inherited one of the same name; without it
        // the check in fetch would see null and fail every request.
        this.fragment = fragment;
    }

    //endregion

    //region Override Fetch Methods

    @Override
    public void fetch(JCCFetcherInterfaceListener listener) {
        if (listener != null) {
            listener.onFailed(new Exception("Can't use this method. Use fetch(final String URLString, final String parameter, final JCCFetcherInterfaceListener listener) instead."));
        }
    }

    @Override
    public void fetch(final String URLString, final String parameter, final JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        if (fragment == null) {
            failure(listener, new Exception("Fragment isn't set."));
            return;
        }

        // Queued on the handler before the worker starts, so the indicator request precedes any
        // result callback in the handler's queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.presentIndicator();
            }
        });

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String JSONString = JCCHttpClient.post(URLString, parameter);
                    // Example: {"items":[],"total":0} becomes {"items":null,"total":0}; only an
                    // empty pair with no whitespace inside matches.
                    Pattern pattern = Pattern.compile("\\[\\]", Pattern.DOTALL);
                    JSONString = pattern.matcher(JSONString).replaceAll("null");
                    // Logs the whole rewritten body at error level under the app tag.
                    Log.e(AppUtil.getTag(), JSONString);
                    JCCJSONArticle content = new Gson().fromJson(JSONString, JCCJSONArticle.class);
                    JCCResponse<JCCJSONArticle> response = new JCCResponse<>(content);
                    success(listener, response);
                } catch (Exception e) {
                    failure(listener, e);
                }
            }
        })).start();
    }

    //endregion

    //region Utilities

    private void failure(final JCCFetcherInterfaceListener listener, final Exception e) {
        // Runs on the handler's thread; the listener is optional, but hideIndicator is called in
        // every case.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(e);
                }
                fragment.hideIndicator();
            }
        });
    }

    private void success(final JCCFetcherInterfaceListener listener, final JCCResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSucceeded(response);
                }
                fragment.hideIndicator();
            }
        });
    }

    //endregion
}
