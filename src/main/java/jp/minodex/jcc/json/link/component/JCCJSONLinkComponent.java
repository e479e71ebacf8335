package jp.minodex.jcc.json.link.component;

/**
 * linkコンポーネント
 */
public class JCCJSONLinkComponent {
    /**
     * リンクID
     */
    public Integer  id;
    
    /**
	 * リンクテキスト
	 */
	public String text;
	
	 /**
     * リンク説明文
     */
    public String description;
    
    /**
     * リンクURL.
     */
    public String link_url;
    
    /**
     * リンクタイプ
     */
    public String link_type;
    
    /**
     * アイコン画像URL
     */
    public String icon_url;
    
    /**
     * 代替URL
     */
	public String alternative_url;

	/**
	 * アプリID
	 */
	public Integer application_id;
    
}
