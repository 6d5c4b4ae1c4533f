package com.ixrotro.reader;

import static com.ixrotro.reader.AppHost.awaitStarted;
import static com.ixrotro.reader.AppHost.launch;
import static com.ixrotro.reader.AppHost.screenshot;
import static com.ixrotro.reader.AppHost.settle;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, as the host, creates EApplication from the manifest and launches the
 * launcher activity; this follows the app's own routing to the home screen against the backend
 * stand-in, and writes a PNG of each screen to target/screens/. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(200);
        screenshot(splash, "1-splash-consent");
        // First run: accept the consent as a user would.
        splash.findViewById(R.id.activity_splash_agreement_ok).performClick();

        MainActivity main = launch(awaitStarted());
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        AppHost.waitFor("the tab bar", () -> tabs.getVisibility() == View.VISIBLE
                && tabs.getCheckedRadioButtonId() != -1);
        settle(1500);
        screenshot(main, "2-home");
        RadioButton tab = main.findViewById(tabs.getCheckedRadioButtonId());
        System.out.println("Ended on " + main.getClass().getSimpleName() + ", tab shown: " + tab.getText());
        assertEquals(MainActivity.class, main.getClass());
    }
}
