/*
 * Keeps a Context and answers isconnected by asking the system ConnectivityManager for its active
 * network.
 */
package shree.dakshina.murti.shreedakshinamurti.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, as the ConnectivityManager sees it.
 */
public class ConnectionStatus {
    private final Context context;

    public ConnectionStatus(Context context) {
        this.context = context;
    }

    public boolean isconnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // If the service is unavailable, the answer is "not connected".
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is not yet
        // connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
