package com.torralia.viewer;

import com.taltavik.rvs.viewer.AlarmPush;
import com.taltavik.rvs.viewer.WifiSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (the README's start command): launches the manifest's launcher activity under
 * Robolectric, lets it settle, then does the steps -Dtaps names, in order and comma separated: a
 * text is tapped, FIELD=VALUE types VALUE into the field with that view id, BACK presses Back, WAIT lets
 * 5 seconds pass, ALARM:CID makes that camera raise a motion alarm, WIFI=SSID puts the phone on that
 * Wi-Fi network, RESET:CID presses that camera's reset button (setup mode). It writes
 * a PNG of the screen to -Dscreen (default target/screen.png) and prints the top activity and its texts.
 * The system permission prompt answers Allow, or Deny with -Dpermissions=deny.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        if (!"deny".equals(System.getProperty("permissions"))) {
            app.allowPermissions();
        }
        app.launch();
        String taps = System.getProperty("taps", "");
        for (String step : taps.split(",")) {
            int eq = step.indexOf('=');
            if (step.startsWith("WIFI=")) {
                app.joinWifi(step.substring(5));
            } else if (eq > 0) {
                app.type(RuntimeEnvironment.getApplication().getResources().getIdentifier(step.substring(0, eq), "id",
                        RuntimeEnvironment.getApplication().getPackageName()), step.substring(eq + 1));
            } else if (step.matches(".+\\*\\d+")) {
                // TEXT*N taps the text N times in quick succession
                app.tapQuickly(step.substring(0, step.lastIndexOf('*')), Integer.parseInt(step.substring(step.lastIndexOf('*') + 1)));
            } else if (step.equals("BACK")) {
                app.back();
            } else if (step.equals("WAIT")) {
                app.waitFor(java.time.Duration.ofSeconds(5));
            } else if (step.startsWith("ALARM:")) {
                AlarmPush.raise(Long.parseLong(step.substring(6)), 101);
                app.settle();
            } else if (step.startsWith("RESET:")) {
                WifiSetup.reset(Long.parseLong(step.substring(6)));
                app.settle();
            } else if (!step.isEmpty()) {
                app.tap(step);
            }
        }
        String screen = System.getProperty("screen", "target/screen.png");
        if (app.top() == null) {
            System.out.println("The program has closed every screen.");
            return;
        }
        app.screenshot(screen);
        System.out.println("Top activity: " + app.top().getClass().getName());
        System.out.println("Dialog showing: " + (app.dialog() != null));
        System.out.println("Texts shown: " + app.texts());
        System.out.println("Screen written to " + screen);
    }
}
