/*
 * Posts a parameter string to a URL on a new thread, turns each empty JSON array in the reply into
 * null, parses the result with Gson into an area setting object and hands it to the listener
 * wrapped in a JCCResponse. The fragment and handler come from the superclass. The fragment's
 * loading indicator is shown through the handler before the request. It is hidden after the
 * listener has been told of success or failure. Callbacks from the three-argument fetch run on the
 * handler's thread, not on the worker thread.
 */
package jp.minodex.jcc.net;

import android.util.Log;

import com.google.gson.Gson;

import java.util.regex.Pattern;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.fragment.JCCBaseFragment;
import jp.minodex.jcc.json.area_setting.JCCJSONAreaSetting;

/*
    Area Setting Fetcher
 */
public class JCCAreaSettingFetcher extends JCCFetcher {

    //region Constructor

    public JCCAreaSettingFetcher(JCCBaseFragment fragment) {
        super(fragment);
    }

    //endregion

    //region Override from JCCFetcherInterface

    @Override
    public void fetch(final String URLString, final String parameter, final JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        if (fragment == null) {
            failure(listener, new Exception("Fragment isn't set."));
            return;
        }

        // Posted, not called directly, so the indicator is touched on the handler's thread; it is
        // queued before the worker thread starts.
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
                    // Example: {"areas":[]} becomes {"areas":null} before parsing; only a bracket
                    // pair with nothing between matches, so "[ ]" with a space is left as is.
                    Pattern pattern = Pattern.compile("\\[\\]", Pattern.DOTALL);
                    JSONString = pattern.matcher(JSONString).replaceAll("null");
                    Log.e(AppUtil.getTag(), JSONString);
                    JCCJSONAreaSetting content = new Gson().fromJson(JSONString, JCCJSONAreaSetting.class);
                    JCCResponse<JCCJSONAreaSetting> response = new JCCResponse<>(content);
                    success(listener, response);
                } catch (Exception e) {
                    failure(listener, e);
                }
            }
        })).start();
    }

    @Override
    public void fetch(JCCFetcherInterfaceListener listener) {
        // This overload has no URL or parameter to send, so it only reports an error,
        // synchronously on the caller's thread.
        if (listener != null) {
            listener.onFailed(new Exception("Can't use this method. Use fetch(final String URLString, final String parameter, final JCCFetcherInterfaceListener listener) instead."));
        }
    }

    /**
     * The listener is called before the indicator is hidden, both inside one block run on the
     * handler's thread.
     */
    private void failure(final JCCFetcherInterfaceListener listener, final Exception e) {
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
