package shree.dakshina.murti.shreedakshinamurti;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test support: a fresh backend stand-in (stubs/backend/server.py) for a test class, on the port
 * the JVM's https.proxyPort names, trust in its certificate, and a wait for the app's background
 * calls.
 */
public final class Backend {
    private static Process process;
    private static final List<Runnable> held = new ArrayList<>();

    private Backend() {
    }

    /** Starts the stand-in and waits until it listens. */
    public static void start() throws Exception {
        trust();
        String port = System.getProperty("https.proxyPort");
        process = new ProcessBuilder("python3", new File("stubs/backend/server.py").getAbsolutePath(), port)
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
        if (line == null || !line.contains("listening")) {
            fail("backend stand-in did not start: " + line);
        }
    }

    /** The app's https:// calls trust the stand-in's certificate (stubs/backend/tls/cert.pem). */
    public static void trust() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        try (InputStream in = new FileInputStream("stubs/backend/tls/cert.pem")) {
            store.setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    public static void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /** Holds the app's background calls from now on, so that their replies come only after release(). */
    public static void hold() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    public static void release() {
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (Runnable call : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(call);
        }
        held.clear();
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
