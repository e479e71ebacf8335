/*
 * Loads a list of link entries as JSON on a background thread and hands the parsed array to a
 * listener on the handler's thread. The fragment's loading indicator is shown before the request
 * and hidden after the listener is called, on success and on failure alike. Without a fragment,
 * the listener is told of the failure at once on the calling thread and nothing is started.
 */
package jp.minodex.jcc.net;

import android.os.Handler;

import com.google.gson.Gson;

import jp.minodex.core.net.HttpClient;
import jp.minodex.jcc.fragment.JCCBaseFragment;
import jp.minodex.jcc.json.link.component.JCCJSONLinkComponent;

public class JCCLinkFetcher 
{
    private JCCBaseFragment fragment;
    private FetchListener listener;
    
    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be built
     * on a thread that has a Looper; every listener and fragment call runs there.
     */
    private Handler handler = new Handler();
    
    public JCCLinkFetcher(JCCBaseFragment fragment, FetchListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
    }
    
    public void fetch()
    {
        final String URLString = JCCURLStringFactory.JCCLink();
        if(fragment == null)
        {
            if(listener != null)
            {
                listener.onFailed(new Exception("Fragment isn't set."));
            }
            
            return;
        }
        
        // Posted rather than called directly, so the indicator is shown on the handler's thread
        // whichever thread calls fetch.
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
                    String JSONString = HttpClient.getString(URLString);
                    // The JSON must be a top-level array; a parse error goes to the catch below
                    // and becomes onFailed.
                    final JCCJSONLinkComponent[] components = new Gson().fromJson(JSONString, 
                            JCCJSONLinkComponent[].class); 
                    
                    handler.post(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            if(listener != null)
                            {
                                listener.onSucceeded(components);
                            }
                            
                            // Runs after the listener and even when the listener is null, so the
                            // indicator is hidden in both outcomes.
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
    
    public interface FetchListener
    {
        public void onSucceeded(JCCJSONLinkComponent[] components);
        public void onFailed(Exception exception);
    }
}
