package com.velvalia.teleblocker;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mainScreenShowsFourGroups() {
        stubs.Device.install();
        TeleBlockerActivity a = Robolectric.buildActivity(TeleBlockerActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.id_main_list_layout);
        assertEquals(4, list.getAdapter().getCount());
    }
}
