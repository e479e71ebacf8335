package jp.ixsavel.kcv1;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout the code names inflates: each view class named in it exists and takes the
 * attributes given, and every resource it refers to resolves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The app's theme, as the manifest gives it to MainActivity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        StringBuilder failures = new StringBuilder();
        int count = 0;

        // Every public field of R.layout is one layout id, so a newly added layout is covered
        // without being listed here.
        for (Field field : R.layout.class.getFields()) {
            count++;
            int id = field.getInt(null);
            try {
                // A <merge> layout (the NumberPicker's own) can only be inflated into a parent.
                inflater.inflate(id, new FrameLayout(context), isMerge(context, id));
            } catch (Exception e) {
                // The innermost cause names the class, attribute or resource that failed; the
                // outer exceptions only say that inflation failed.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.append("\n").append(field.getName()).append(": ").append(cause);
            }
        }

        // Guards against an empty R.layout passing with no failures.
        assertTrue("no layouts", count > 0);
        assertTrue("layouts that do not inflate:" + failures, failures.length() == 0);
    }

    private static boolean isMerge(Context context, int id) throws Exception {
        XmlResourceParser parser = context.getResources().getLayout(id);
        try {
            // Parsing starts before the document, so the first START_TAG reached is the root
            // element.
            while (parser.next() != XmlPullParser.START_TAG) {
                // skip to the root element
            }
            return "merge".equals(parser.getName());
        } finally {
            parser.close();
        }
    }
}
