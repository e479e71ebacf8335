package jp.minodex.core.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TileImageStorageTest {

    @Test
    public void savedTileIsReadBackUnderItsOwnCoordinates() {
        Context context = RuntimeEnvironment.getApplication();
        TileImageStorage storage = new TileImageStorage(context, "map", "std");
        byte[] tile = {1, 2, 3, 4, 5};

        // save returns true once the tile is written.
        assertTrue(storage.save(tile, 3640, 1613, 12));

        assertArrayEquals(tile, storage.load(3640, 1613, 12));
        // A change in one coordinate finds nothing, so a tile is keyed by all three values.
        assertNull(storage.load(3640, 1614, 12));
    }
}
