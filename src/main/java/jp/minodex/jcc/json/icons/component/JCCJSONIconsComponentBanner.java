package jp.minodex.jcc.json.icons.component;

/**
 * JSONiconメニュー画面のバナー
 */
public class JCCJSONIconsComponentBanner {

	/**
	 * バナータイプ
	 */
	public String s_banner_type;

	/**
	 * バナー表示間隔
	 */
	public String s_banner_second;

	/**
	 * リンクURL
	 */
	public String s_banner_url;

	/**
	 * バナー画像ファイルURL
	 */
	public String file_url;

}
