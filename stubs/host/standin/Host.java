// Stand-in for the Android system: hosts the app under Robolectric (see the class comment).
package standin;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android system that hosts the app under Robolectric: it hands started
 * activities and services their lifecycle calls and runs the main looper in step with real time,
 * so that socket threads and the stand-in servers can answer while the app works.
 */
public class Host {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Only the top activity is kept, with no back stack. Unlike Android, finishing it does not
     * bring back the activity it replaced.
     */
    private ActivityController<? extends Activity> top;
    private int startId = 0;

    /** Launches the given activity as the launcher would, then delivers what it starts. */
    public Activity launch(Class<? extends Activity> activityClass, Intent intent) {
        top = Robolectric.buildActivity(activityClass, intent).setup();
        deliver();
        return top.get();
    }

    public Activity top() {
        return top == null ? null : top.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs the main looper's clock forward by the given time in steps of 50 ms, each also waited
     * in real time, delivering as it goes.
     */
    public void run(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            deliver();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        deliver();
    }

    /** Gives started and stopped services and started activities their lifecycle calls. */
    @SuppressWarnings("unchecked")
    public void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) continue;
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                try {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                    controller = Robolectric.buildService(cls, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> controller = component == null ? null : services.remove(component.getClassName());
            if (controller != null) controller.destroy();
        }
        Activity current = top();
        // At most one started activity is taken per call, and any others wait for later deliver
        // calls, whereas Android launches each in turn.
        Intent started = current == null ? null : shadowOf(current).getNextStartedActivity();
        if (started == null) started = app.getNextStartedActivity();
        // An intent without an explicit component, such as the share chooser, is never hosted
        // here, whereas Android resolves it to a matching activity and shows it.
        if (started != null && started.getComponent() != null) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                ActivityController<? extends Activity> previous = top;
                if (previous != null) previous.pause();
                top = Robolectric.buildActivity(cls, started).setup();
                if (previous != null) previous.stop();
                if (previous != null && previous.get().isFinishing()) previous.destroy();
            } catch (ClassNotFoundException e) {
                // an activity of another app (settings, gallery): nothing to host
            }
        }
    }

    /** Draws the top activity's window into a PNG file. */
    public File screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Stops the services it hosts, as the system does when the app goes. */
    public void stop() {
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        services.clear();
    }
}
