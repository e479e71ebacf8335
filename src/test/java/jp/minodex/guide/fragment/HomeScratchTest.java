package jp.minodex.guide.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeScratchTest {
    @Test
    public void explore() throws Exception {
        Bitmap work = Bitmap.createBitmap(14, 25, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(work);
        Matrix m = new Matrix();
        m.postRotate(-60);
        Bitmap r = Bitmap.createBitmap(work, 0, 0, 14, 25, m, true);
        System.out.println("DBG rotated " + r.getWidth() + "x" + r.getHeight() + " same=" + (r == work));
        work.recycle();
        System.out.println("DBG after recycle " + r.getWidth() + "x" + r.getHeight());
        Bitmap r2 = Bitmap.createBitmap(14, 25, Bitmap.Config.ARGB_8888);
        Bitmap r3 = Bitmap.createBitmap(r2, 0, 0, 14, 25, new Matrix(), true);
        System.out.println("DBG identity same=" + (r3 == r2));
        r2.recycle();
        System.out.println("DBG identity after recycle " + r3.getWidth() + "x" + r3.getHeight());
    }
}
