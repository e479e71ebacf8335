/*
 * Walks the お知らせ category down to an article. It checks the new mark on groups, the tab titles of
 * イベント, the topic order of a tab, and the article's text and image rows. It also checks that the
 * image is kept under files/images, named by AppUtil.MD5 of its URL, and reused without a second
 * download. image() finds the article's picture row once it has a drawable, and returns null until
 * then so that waitUntil keeps polling.
 */
package jp.minodex.jcc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.JCCScreen;
import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * A category page lists its topics groups, newest marked; a group with tabs lists its tabs, a tab
 * its topics, newest first, and a topic opens its article: text rows and its images, downloaded
 * once and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class JCCListFragmentTest {

    /**
     * The article's image URL. It both names the kept file and is counted in the request log.
     */
    private static final String IMAGE = "https://cms.kcv1.example/files/topics/1103_1.jpg";

    @Test
    public void aCategoryLeadsThroughAGroupsTabsAndTopicsToAnArticleWithItsImages() throws Exception {
        MainActivity activity = JCCScreen.start();

        // お知らせ: 区からのお知らせ changed 2 hours ago, イベント 30 hours ago.
        List<View> groups = JCCScreen.rows(JCCScreen.list(activity));
        assertEquals(Arrays.asList("区からのお知らせ", "イベント"), JCCScreen.texts(groups, R.id.title));
        // Only the group changed 2 hours ago shows the mark; the one changed 30 hours ago does
        // not.
        assertEquals(View.VISIBLE, groups.get(0).findViewById(R.id.nouveau_mark).getVisibility());
        assertEquals(View.GONE, groups.get(1).findViewById(R.id.nouveau_mark).getVisibility());

        Launcher.command(activity, "tap イベント");
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() > 0);
        // A group with tabs lists those tabs, including the calendar tab covered in the calendar
        // test.
        assertEquals(Arrays.asList("子育て", "文化・スポーツ", "イベントカレンダー"), JCCScreen.texts(JCCScreen.rows(JCCScreen.list(activity)), R.id.title));

        Launcher.command(activity, "tap 子育て");
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() > 0);
        // Topics are listed newest first.
        assertEquals(Arrays.asList("親子で学ぶ防災教室", "子育てひろばの臨時休館"), JCCScreen.texts(JCCScreen.rows(JCCScreen.list(activity)), R.id.title));

        // Back pops from the topics to the group's tab list.
        Launcher.command(activity, "back");
        Launcher.command(activity, "tap 文化・スポーツ");
        JCCScreen.waitUntil(() -> JCCScreen.list(activity).getCount() > 0);
        Launcher.command(activity, "tap 区民文化祭の出展者募集");
        assertTrue(JCCScreen.waitUntil(() -> image(activity) != null));

        assertTrue(JCCScreen.top(activity) instanceof JCCArticleFragment);
        List<View> rows = JCCScreen.rows(JCCScreen.list(activity));
        assertEquals("区民文化祭の出展者募集", JCCScreen.text(rows.get(0), R.id.section).trim());
        assertEquals("区民文化祭で作品を展示する団体・個人を募集します。", JCCScreen.text(rows.get(0), R.id.description));
        // The bitmap width of 120 px confirms a real image was decoded.
        assertEquals(120, ((android.graphics.drawable.BitmapDrawable) image(activity).getDrawable()).getBitmap().getWidth());
        // The kept copy lives in files/images under the MD5 of the image URL.
        assertTrue(new File(new File(activity.getFilesDir(), "images"), AppUtil.MD5(IMAGE)).exists());

        // Opened again within the minute, the kept image is shown without a download.
        int downloads = Collections.frequency(StandIn.requests(), "GET " + IMAGE);
        Launcher.command(activity, "back");
        Launcher.command(activity, "tap 区民文化祭の出展者募集");
        assertTrue(JCCScreen.waitUntil(() -> image(activity) != null));
        assertEquals(downloads, Collections.frequency(StandIn.requests(), "GET " + IMAGE));
    }

    /** The article's image row's picture once it shows one. */
    private static ImageView image(MainActivity activity) {
        // Returning null until the article is on top lets the wait keep going.
        if (!(JCCScreen.top(activity) instanceof JCCArticleFragment)) {
            return null;
        }
        for (View row : JCCScreen.rows(JCCScreen.list(activity))) {
            ImageView image = (ImageView) row.findViewById(R.id.accessory_disclosure_indicator);
            // The image row is the one whose text layout is gone and whose image is visible.
            if (row.findViewById(R.id.text_layout).getVisibility() == View.GONE && image.getVisibility() == View.VISIBLE) {
                // A visible image row without a drawable fails at once instead of being waited
                // out.
                assertNotNull(image.getDrawable());
                return image;
            }
        }
        return null;
    }
}
