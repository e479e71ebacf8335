/*
 * Holds one web tab as Gson reads it from the web_tab answer: its name, its URL and its position,
 * all kept as strings.
 */
package jp.minodex.jcc.json.web_tab.component;

/**
 * web tabコンポーネント
 */
public class JCCJSONWebTabComponent {
    /**
     * タブ名
     */
    private String name;

    /**
     * 表示するURL
     */
    private String url;

    /**
     * タブの位置(1から数える)
     */
    private String order_key;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getOrder_key() {
        return order_key;
    }
}
