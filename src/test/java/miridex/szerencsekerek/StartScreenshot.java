package miridex.szerencsekerek;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import miridex.szerencsekerek.start.StartActivity;

/**
 * Starts the app: launches StartActivity under Robolectric and saves the start screen to
 * target/start-screen.png. Not a test (mvn test skips it); run it with
 * mvn -q test -Dtest=StartScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshot {

    @Test
    public void start() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the decor view
        // has a size when it is drawn.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        save(activity.getWindow().getDecorView(), "target/start-screen.png");
    }

    static void save(View view, String path) throws Exception {
        // The bitmap takes the view's laid-out size; createBitmap throws if the width or height is
        // 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
