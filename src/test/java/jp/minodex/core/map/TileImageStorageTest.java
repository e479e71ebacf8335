/*
 * Checks that TileImageStorage keeps tile bytes under the exact coordinate triple they were saved
 * with. The first case reads a saved tile back byte for byte, and finds nothing at a triple that
 * differs only in its second number. The second case uses a shadow of Environment that reports the
 * medium as removed. Saving must still succeed there, and isFileExists must find the tile among
 * the app's private files.
 */
package jp.minodex.core.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TileImageStorageTest {

    @Test
    public void savedTileIsReadBackUnderItsOwnCoordinates() {
        Context context = RuntimeEnvironment.getApplication();
        TileImageStorage storage = new TileImageStorage(context, "map", "std");
        byte[] tile = {1, 2, 3, 4, 5};

        // save reports success as a boolean, so the read-back below only means something once this
        // is true.
        assertTrue(storage.save(tile, 3640, 1613, 12));

        assertArrayEquals(tile, storage.load(3640, 1613, 12));
        // One step off in the second coordinate gives null, so a lookup matches all three numbers
        // and not just any stored tile.
        assertNull(storage.load(3640, 1614, 12));
    }

    @Test
    @Config(shadows = TileImageStorageTest.NoExternalStorage.class)
    public void withoutExternalStorageASavedTileIsFoundAmongThePrivateFiles() {
        TileImageStorage storage = new TileImageStorage(RuntimeEnvironment.getApplication(), "map", "std");

        assertTrue(storage.save(new byte[] {1, 2, 3}, 3640, 1613, 12));

        // The positive and negative checks together show the file is keyed by its triple even when
        // private storage is the only place left to write.
        assertTrue(storage.isFileExists(3640, 1613, 12));
        assertFalse(storage.isFileExists(3640, 1614, 12));
    }

    /** A device with no external storage mounted. */
    @Implements(android.os.Environment.class)
    public static class NoExternalStorage extends org.robolectric.shadows.ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            return android.os.Environment.MEDIA_REMOVED;
        }
    }
}
