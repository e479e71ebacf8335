/*
 * Checks the crash report path. An uncaught exception on a worker thread is written to the private
 * file BUG. When the activity comes up again, a dialog offers to mail the report. Accepting starts
 * an ACTION_SENDTO intent whose subject is the report's header line and whose body holds the
 * trace, and the file is removed.
 */
package jp.minodex.guide.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

/**
 * A crash is written to the report file; the next time the app comes up it offers to mail the
 * report, and offers it only once.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Test
    public void aCrashIsWrittenAndTheNextStartOffersToMailIt() throws Exception {
        Launcher.newProcess();
        MainActivity activity = Launcher.start();

        // The throw happens on its own thread so that the process's uncaught-exception handling,
        // not the JUnit thread, meets it. join waits until that thread, and the report it writes,
        // are done.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("a crash on a worker thread");
        });
        crashing.start();
        crashing.join();

        File report = activity.getFileStreamPath("BUG");
        String written = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.startsWith("[Error report][jp.ixsavel.kcv1]"));
        assertTrue(written.contains("IllegalStateException: a crash on a worker thread"));

        // A stop and restart runs the start path again, which is where the pending report is found
        // and offered.
        Launcher.controller.pause().stop().restart().resume();
        Launcher.waitFor(500);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_report_title), Shadows.shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.waitFor(100);

        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@kcv1.example", mail.getDataString());
        // The subject is the report up to its first newline, i.e. the "[Error report]…" header.
        assertEquals(written.substring(0, written.indexOf('\n')), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("a crash on a worker thread"));
        // Removing the file is what keeps the offer from coming back on the next start.
        assertFalse(report.exists());
        Launcher.waitFor(2000); // the rest of the boot after the resume
    }
}
