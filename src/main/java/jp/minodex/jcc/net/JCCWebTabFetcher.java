/*
 * Runs one GET of the web-tab URL on a new thread, parses the JSON array with Gson, and hands the
 * components or the exception to the listener. The fragment's indicator is shown before the
 * request and hidden after either outcome. Both of these go through the handler, so the listener
 * and the indicator are used on the handler's thread.
 */
package jp.minodex.jcc.net;

import android.os.Handler;

import com.google.gson.Gson;

import jp.minodex.core.net.HttpClient;
import jp.minodex.jcc.fragment.JCCBaseFragment;
import jp.minodex.jcc.json.web_tab.component.JCCJSONWebTabComponent;

/**
 * Fetches the server's web tabs with one GET and reports the result on the handler's thread.
 */
public class JCCWebTabFetcher
{
    private JCCBaseFragment fragment;
    private FetchListener listener;

    /**
     * Created with the fetcher, so it posts to the looper of the thread that constructed it; that
     * thread must have a looper.
     */
    private Handler handler = new Handler();

    public JCCWebTabFetcher(JCCBaseFragment fragment, FetchListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void fetch()
    {
        final String URLString = JCCURLStringFactory.JCCWebTab();
        // With no fragment the failure is reported at once on the caller's thread, and no
        // indicator or request happens.
        if(fragment == null)
        {
            if(listener != null)
            {
                listener.onFailed(new Exception("Fragment isn't set."));
            }

            return;
        }

        // Posted before the worker thread starts, so on the handler's queue showing the indicator
        // always comes ahead of hiding it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                fragment.presentIndicator();
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Any exception from the request or from the parse ends in the catch below and
                    // reaches onFailed.
                    String JSONString = HttpClient.getString(URLString);
                    final JCCJSONWebTabComponent[] components = new Gson().fromJson(JSONString,
                            JCCJSONWebTabComponent[].class);

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(listener != null)
                            {
                                listener.onSucceeded(components);
                            }

                            // Hidden after the listener runs, so the indicator stays up while the
                            // listener handles the tabs.
                            fragment.hideIndicator();
                        }
                    });
                }
                catch (final Exception e)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(listener != null)
                            {
                                listener.onFailed(e);
                            }

                            fragment.hideIndicator();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Both methods run on the handler's thread, except onFailed for a missing fragment, which runs
     * inside fetch.
     */
    public interface FetchListener
    {
        public void onSucceeded(JCCJSONWebTabComponent[] components);
        public void onFailed(Exception exception);
    }
}
