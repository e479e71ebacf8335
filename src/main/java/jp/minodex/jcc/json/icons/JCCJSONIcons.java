/*
 * Plain data holder extending JCCResponseContent, with an emergency ticker string and a list of
 * JCCJSONIconsComponentIcon entries.
 */
package jp.minodex.jcc.json.icons;

import java.util.List;

import jp.minodex.jcc.json.icons.component.JCCJSONIconsComponentIcon;
import jp.minodex.jcc.net.JCCResponseContent;

/**
 * Top画像のJSONコンテント
 */
public class JCCJSONIcons extends JCCResponseContent {
    public String ixsavel_emergency_ticker;
    public List<JCCJSONIconsComponentIcon> ixsavel_icons;
}
