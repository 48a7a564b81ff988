/*
 * Checks the cold start. The splash screen starts SocketService and then hands over to
 * MainActivity, which holds the order list fragment in R.id.content. The till socket must also
 * accept a TCP connection. setUp reuses OrderScreenTest.start to start the local server and store
 * a free port, then reads that same port back from the preferences so the test connects where the
 * service should listen.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.activities.MainActivity;
import com.norrevik.controllerorder.activities.SplashActivity;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.fragment.OrderFragment;
import com.norrevik.controllerorder.service.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Socket;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final StandInServer server = new StandInServer();
    private final Host host = new Host();
    private int port;

    @Before
    public void setUp() throws Exception {
        OrderScreenTest.start(server);
        port = App.getInstance().getPrefs().getInt("KEY_PORT", 0);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    @Test
    public void splashOpensTheOrderListAndTheTillSocketListens() throws Exception {
        host.launch(SplashActivity.class, null);
        assertNotNull(host.service(SocketService.class));

        // Runs the host for 1600 ms so the splash screen's timed hand-over to MainActivity has
        // happened before the checks.
        host.run(1600);

        assertTrue(host.top() instanceof MainActivity);
        OrderFragment list = (OrderFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull(list);
        assertTrue(list.getView().findViewById(R.id.listRecyle) instanceof RecyclerView);
        // A plain client socket with a 2000 ms connect timeout. Try-with-resources closes it, so
        // the service is left with no open client.
        try (Socket till = new Socket()) {
            till.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            assertTrue(till.isConnected());
        }
    }
}
