package payment.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Test gateway: answers every payment as paid with TRANSACTION_ID and PAYMENT_ID, on the main
 * thread as the stand-in does, and keeps the last amount asked. install() in a test, uninstall()
 * after it.
 */
public class PaidGateway extends PaymentGateway {
    public static final String TRANSACTION_ID = "TXN-TEST-1";
    public static final String PAYMENT_ID = "PAY-TEST-1";
    public static String lastAmount;

    public static void install() {
        lastAmount = null;
        setInstance(new PaidGateway());
    }

    public static void uninstall() {
        setInstance(new PaymentGateway());
    }

    @Override
    public void pay(Activity activity, String amount, String description, final PaymentListener listener) {
        lastAmount = amount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentSuccess(TRANSACTION_ID, PAYMENT_ID);
            }
        });
    }
}
