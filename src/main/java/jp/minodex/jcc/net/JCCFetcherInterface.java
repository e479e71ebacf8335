package jp.minodex.jcc.net;

/**
 * JCC Fetcher interface.
 */
public interface JCCFetcherInterface
{
	/**
	 * データ取得インターフェース.
	 * 
	 * @param listener {@link JCCFetcherInterfaceListener}
	 */
	public void fetch(JCCFetcherInterfaceListener listener);
	
	/**
	 * データ取得インターフェース.
	 * 
	 * @param URLString URL文字列
	 * @param parameter パラメータ
	 * @param listener {@link JCCFetcherInterfaceListener}
	 */
	public void fetch(String URLString, String parameter, JCCFetcherInterfaceListener listener);
	
	/**
	 * JCC Fetcher interface listener.
	 */
	public static interface JCCFetcherInterfaceListener
	{
		/**
		 * 取得成功時のコールバック.
		 * 
		 * @param response {@link JCCResponse}
		 */
		public void onSucceeded(final JCCResponse response);
		
		/**
		 * 取得失敗時のコールバック.
		 * 
		 * @param exception {@link Exception}
		 */
		public void onFailed(final Exception exception);
	}
}
