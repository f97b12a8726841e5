package shree.dakshina.murti.shreedakshinamurti;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Test support: a fresh backend stand-in (stubs/backend/server.py) for a test class, on the port
 * the JVM's http.proxyPort names, and a wait for the app's background calls.
 */
public final class Backend {
    private static Process process;

    private Backend() {
    }

    /** Starts the stand-in and waits until it listens. */
    public static void start() throws Exception {
        String port = System.getProperty("http.proxyPort");
        process = new ProcessBuilder("python3", new File("stubs/backend/server.py").getAbsolutePath(), port)
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
        if (line == null || !line.contains("listening")) {
            fail("backend stand-in did not start: " + line);
        }
    }

    public static void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /** Runs the main looper until condition holds, failing after about ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }
}
