/*
 * Starts an HTTP server on a free loopback port and puts its URL into the static Common.URL before
 * MainActivity is built under Robolectric. Once the main looper is drained, the drawer, tabs and
 * card rows are read off the activity and printed, the decor view is drawn to a PNG, and the
 * server is stopped.
 */
package com.bridania.apparpaltd.birthdayreminder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the backend stand-in, launches MainActivity as the
 * launcher would, prints what its first screen shows and writes target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        Common.URL = backend.start(0);
        System.out.println("Backend stand-in at " + Common.URL);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work still queued on the main thread, such as View.post callbacks, before any view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Adapter item 0 is skipped, and every other item must be a MenuItemDto or the cast throws
        // ClassCastException.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("Drawer: " + ((MenuItemDto) drawer.getAdapter().getItem(i)).getTitle());
        }
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView list = activity.findViewById(R.id.cardList);
        // Only rows laid out as child views are counted here, not every item the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row: " + StartAppTexts.of(list.getChildAt(i)));
        }
        System.out.println("Next screen: " + shadowOf(activity).getNextStartedActivity());

        View root = activity.getWindow().getDecorView();
        // A decor view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        backend.stop();
    }
}
