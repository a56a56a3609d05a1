package wang.buxiang.phonerecycler;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server (stubs/) on a free port and points the JVM's HTTP proxy at it, so the
 * app's own URLs reach it.
 */
public class StubRule extends ExternalResource {

    final File dataDir;
    public StubServer server;

    public StubRule() {
        this(new File("stubs/data"));
    }

    public StubRule(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    protected void before() throws Throwable {
        start(dataDir);
    }

    /** (Re)starts the server on other data, such as a test's own. */
    public void start(File dataDir) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(0, dataDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper until the worker thread's reply has made the condition true. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
