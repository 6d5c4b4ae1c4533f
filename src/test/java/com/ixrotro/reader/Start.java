package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrotro.reader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, as the host, creates EApplication from the manifest and launches the
 * launcher activity; this follows the app's own routing to the home screen against the backend
 * stand-in, and writes a PNG of each screen to target/screens/. Run: the README command
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The app's first requests go to this server, so it has to be running before the launch.
        AppHost.server();
        MainActivity main = AppHost.startApp("start");
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        // If no tab is checked, the id is -1 and findViewById gives null, so the printout below
        // fails on a null tab.
        RadioButton tab = main.findViewById(tabs.getCheckedRadioButtonId());
        System.out.println("Ended on " + main.getClass().getSimpleName() + ", tab shown: " + tab.getText());
        assertEquals(MainActivity.class, main.getClass());
    }
}
