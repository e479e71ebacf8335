/*
 * Posts a request for list data on a background thread, rewrites empty JSON arrays to null, and
 * parses the reply into one of three models chosen by the fragment's URL. These are a topics group
 * sorted by order number, a tab group whose categories are re-ordered by weight, or a topics list
 * sorted on its ymd_str digits. Results and errors both go through success or failure, which post
 * to the handler's thread, call the listener, then hide the indicator that fetch showed at the
 * start. Only the three-argument fetch does any work; the one-argument form just reports an error.
 */
package jp.minodex.jcc.net;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.fragment.JCCListFragment;
import jp.minodex.jcc.json.group.JCCJSONGroup;
import jp.minodex.jcc.json.group.component.JCCJSONGroupComponentTopicsGroup;
import jp.minodex.jcc.json.group_tab.JCCJSONGroupTab;
import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.json.topics_list.JCCJSONTopicsList;
import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;

/**
 * JCC List fetcher.
 */
public class JCCListFetcher extends JCCFetcher
{
	/**
	 * JCCリストフラグメント.
	 */
	public JCCListFragment fragment = null;
	
	/**
	 * コンストラクタ.
	 */
	public JCCListFetcher(JCCListFragment fragment)
	{
		// The base class keeps the same object as a JCCBaseFragment; the field here, which hides
		// the inherited one, keeps it as a JCCListFragment so URLString and hasTab can be read.
		super(fragment);
		
		this.fragment = fragment;
	}
	
	@Override
	public void fetch(JCCFetcherInterfaceListener listener)
	{
		// This form always fails, synchronously on the calling thread, with no indicator shown;
		// with a null listener it does nothing.
		if(listener != null)
		{
			listener.onFailed(new Exception(
					"Can't use this method. Use fetch(final String URLString, final String parameter, " + 
			        "final JCCFetcherInterfaceListener listener) instead."));
		}
	}
	
	@Override
	public void fetch(final String URLString, final String parameter, final JCCFetcherInterfaceListener listener)
	{
		// When the fragment is null no indicator is shown, and failure checks for null before
		// hiding it.
		if(this.fragment == null)
		{
			this.failure(listener, new Exception("Fragment isn't set."));
			
			return;
		}
		
		this.handler.post(new Runnable()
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
					// The two-argument post is a plain POST with no connect timeout.
					String JSONString = JCCHttpClient.post(URLString, parameter);
					final JCCResponse response;
					
					//空リストを置換.
                    Pattern pattern = Pattern.compile("\"(?:[^\"\\\\]++|\\\\.)*+\"|\\[\\]", Pattern.DOTALL);
                    // Each match is either a whole quoted JSON string, escapes included, or a bare
                    // []. Because strings are consumed as whole units, a [] inside a string is
                    // never matched alone. Only a bare [] is replaced, so {"a":[],"b":"[]"}
                    // becomes {"a":null,"b":"[]"} and Gson then leaves such fields null.
                    Matcher matcher = pattern.matcher(JSONString);
                    StringBuffer buffer = new StringBuffer();
                    while(matcher.find())
                    {
                        String replacement = matcher.group().equals("[]") ? "null" : matcher.group();
                        // quoteReplacement keeps any $ or backslash inside a matched string from
                        // being read as a group reference.
                        matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
                    }
                    // appendTail copies the text after the last match; with no match at all, the
                    // whole string passes through unchanged.
                    matcher.appendTail(buffer);
                    JSONString = buffer.toString();
                    Log.e(AppUtil.getTag(), JSONString);
                    
					//カテゴリーTOPも記事一覧も同じフラグメントを利用して表示しているのでURLで判別
					if(fragment.URLString.equals(JCCURLStringFactory.JCCCategoryTop()))
					{
						// This branch is picked by the fragment's URLString, not by the URLString
						// passed to fetch, matching the category top URL.
						Gson gson = new Gson();
						JCCJSONGroup content = gson.fromJson(JSONString, JCCJSONGroup.class);
						
						// rhs minus lhs gives descending order: order_no values 2, 9, 5 sort to 9,
						// 5, 2.
						Collections.sort(content.ixsavel_topics_group, new Comparator<JCCJSONGroupComponentTopicsGroup>()
                        {
                            @Override
                            public int compare(JCCJSONGroupComponentTopicsGroup lhs, 
                                    JCCJSONGroupComponentTopicsGroup rhs) 
                            {
                                //order_noの大きい順にソート
                                return rhs.order_no - lhs.order_no;
                            }
                        });
						
						response = new JCCResponse(content);
						JCCListFetcher.this.success(listener, response);
					}
					else if(fragment.URLString.equals(JCCURLStringFactory.JCCArticleList()) && fragment.hasTab)
					{
						// Reached for the article list URL only when the fragment has tabs;
						// without tabs the reply is parsed as a topics list below.
						Gson gson = new Gson();
						JCCJSONGroupTab content = gson.fromJson(JSONString, JCCJSONGroupTab.class);
						
						List<Map.Entry<Integer, JCCJSONGroupTabComponentCategory>> entries = 
                                new ArrayList<Map.Entry<Integer,JCCJSONGroupTabComponentCategory>>(content.categories.entrySet());
						
						Collections.sort(entries, new Comparator<Map.Entry<Integer, JCCJSONGroupTabComponentCategory>>()
                        {
                            @Override
                            public int compare(Entry<Integer, JCCJSONGroupTabComponentCategory> lhs,
                                    Entry<Integer, JCCJSONGroupTabComponentCategory> rhs) 
                            {
                                // category_weight is a string parsed on every comparison, and
                                // larger weights come first; a non-numeric weight throws
                                // NumberFormatException, which is reported through failure.
                                return Integer.parseInt(rhs.getValue().category_weight) - 
                                        Integer.parseInt(lhs.getValue().category_weight);
                            }
                        });
						
						// The map is refilled in sorted order, and that order lasts only if the
						// map keeps insertion order.
						content.categories.clear();
						for(Map.Entry<Integer, JCCJSONGroupTabComponentCategory> entry : entries)
						{
						    content.categories.put(entry.getKey(), entry.getValue());
						}
						
						response = new JCCResponse(content);
						JCCListFetcher.this.success(listener, response);
					}
					else
					{
						Gson gson = new Gson();
	                    JCCJSONTopicsList content = gson.fromJson(JSONString, JCCJSONTopicsList.class);
	                    // A missing field, or one sent as [] and rewritten to null above, becomes
	                    // an empty list, so sorting and callers never see null here.
	                    if(content.topicsList == null)
	                    {
	                        content.topicsList = new ArrayList<JCCJSONTopicsListComponentTopic>();
	                    }
	                    
	                    Collections.sort(content.topicsList, new Comparator<JCCJSONTopicsListComponentTopic>()
	                    {
	                        @Override
	                        public int compare(JCCJSONTopicsListComponentTopic lhs, 
	                                JCCJSONTopicsListComponentTopic rhs) 
	                        {
	                            // Every '/' is stripped and the rest parsed as an int, so 1/2/3
	                            // compares as 123 and larger values come first; a value that still
	                            // has non-digits throws NumberFormatException into the failure
	                            // path.
	                            String lhsYmdStr = lhs.ymd_str.replace("/", "");
	                            String rhsYmdStr = rhs.ymd_str.replace("/", "");
	                            
	                            //日付の大きい順にソート
	                            return Integer.parseInt(rhsYmdStr) - Integer.parseInt(lhsYmdStr);
	                        }
	                    });
	
					    response = new JCCResponse(content);
	                    JCCListFetcher.this.success(listener, response);
					}
				} 
				catch (final Exception exception) 
				{	
					// Any failure, from the request, the parse or a comparator, ends here and is
					// delivered on the handler's thread.
					JCCListFetcher.this.failure(listener, exception);
				}
			}
		}).start();
	}
	
	/**
	 * 取得失敗時のコールバック.
	 * 
	 * @param listener リスナ{@link JCCFetcherInterfaceListener}
	 * @param exception {@link Exception}
	 */
	final void failure(final JCCFetcherInterfaceListener listener, final Exception exception)
	{
		// Posted so the listener runs on the handler's thread; the fragment null check matters
		// because fetch also calls this when no fragment is set.
		this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(listener != null)
				{
				    listener.onFailed(exception);
				}
				
				if(JCCListFetcher.this.fragment != null)
				{
				    JCCListFetcher.this.fragment.hideIndicator();
				}
			}
		});
	}
	
	/**
	 * 取得成功時のコールバック.
	 * 
	 * @param listener リスナ{@link JCCFetcherInterfaceListener}
	 * @param response {@link JCCResponse}
	 */
	final void success(final JCCFetcherInterfaceListener listener, final JCCResponse response)
	{
	    // Reached only after fetch has confirmed a fragment, so hideIndicator runs without a null
	    // check, after the listener.
	    JCCListFetcher.this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(listener != null)
                {
                    listener.onSucceeded(response);
                }
                
                JCCListFetcher.this.fragment.hideIndicator();
            }
        });
	}
}
