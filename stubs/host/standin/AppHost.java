// Stand-in for the Android device: the start command that runs the app under Robolectric.
package standin;

import com.norrevik.controllerorder.activities.SplashActivity;
import com.norrevik.controllerorder.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app under Robolectric as its host: App from the manifest, SplashActivity launched,
 * its 1.5 s passed into MainActivity, the services it starts created, then the main looper run for
 * host.seconds while SocketService listens for a till on KEY_PORT (host.port, 1212 by default) and
 * the stand-in server answers the app's server calls. Ends with a PNG of the top activity's window
 * (host.screenshot). Run: mvn -q test -Dtest=AppHost -Dhost.seconds=60
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        App app = App.getInstance();
        app.getPrefs().setString("KEY_API_BASE_URL", server.getBaseUrl());
        app.getPrefs().setInt("KEY_PORT", Integer.getInteger("host.port", 1212));
        Host host = new Host();
        // With a null intent, Robolectric gives SplashActivity a plain intent for its class,
        // without the ACTION_MAIN and launcher category that a device launcher sends.
        host.launch(SplashActivity.class, null);
        host.run(1600);
        System.out.println("Top activity: " + host.top().getClass().getSimpleName()
                + "; till socket on port " + app.getPrefs().getInt("KEY_PORT", 1212)
                + "; stand-in server at " + server.getBaseUrl());
        host.run(Long.getLong("host.seconds", 10L) * 1000);
        File png = host.screenshot(new File(System.getProperty("host.screenshot", "target/app.png")).getAbsoluteFile());
        System.out.println("Screenshot: " + png);
        host.stop();
        server.stop();
    }
}
