package jp.minodex.jcc.net;

import android.os.Handler;

import jp.minodex.jcc.fragment.JCCBaseFragment;

/**
 * JCC Fetcher base class.
 */
public abstract class JCCFetcher implements JCCFetcherInterface
{
	/**
	 * JCCフラグメント.
	 */
	protected JCCBaseFragment fragment = null;
	
	/**
	 * メインハンドラー.
	 */
	protected final Handler handler = new Handler(); 
	
	/**
	 * コンストラクタ.
	 * 
	 * @param fragment {@link JCCBaseFragment}
	 */
	public JCCFetcher(JCCBaseFragment fragment)
	{
		this.fragment = fragment;
	}
}
