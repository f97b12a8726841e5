package payment.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Test gateway that answers every payment as paid, with ids TXN-TEST-n and PAY-TEST-n. */
public class PaidGateway extends PaymentGateway {
    private static int n;

    public static void install() {
        setInstance(new PaidGateway());
    }

    public static void uninstall() {
        setInstance(new PaymentGateway());
    }

    @Override
    public void pay(Activity activity, String amount, String description, final PaymentListener listener) {
        final int id = ++n;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentSuccess("TXN-TEST-" + id, "PAY-TEST-" + id);
            }
        });
    }
}
