package jp.minodex.jcc.json.icons.component;

/**
 * JSONiconメニュー画面のicons
 */
public class JCCJSONIconsComponentIcon {

	/**
	 * s_category_id
	 */
	public int s_category_id;
	
	/**
	 * order_no
	 */
	public int order_no;

	/**
	 * photo_url
	 */
	public String photo_url;
	
	/**
	 * s_category_nm
	 */
	public String s_category_nm;
	
	/**
	 * s_category_color
	 */
	public String s_category_color;
	
	/**
	 * s_link_url
	 */
	public String s_link_url;
	
	/**
	 * dflg
	 */
	public int dflg;
	
	/**
	 * open_flg
	 */
	public int open_flg;
	
	/**
	 * 作成者名
	 */
	public String admin_nm;
	
	/**
	 * 登録日時
	 */
	public String inst_ymdhi;
	
	/**
	 * 更新日時
	 */
	public String update_ymdhi;
}
