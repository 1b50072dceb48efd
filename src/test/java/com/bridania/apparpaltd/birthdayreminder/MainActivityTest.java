package com.bridania.apparpaltd.birthdayreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithDrawerAndPopUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals(Pop_up.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
