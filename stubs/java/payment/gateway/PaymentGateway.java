package payment.gateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the payment gateway's SDK, the billing service through which the app takes the
 * dakshina for a question and donations. The real gateway can't be had and is not rebuilt: this
 * one answers every payment as not paid, on the main thread.
 */
public class PaymentGateway {

    public interface PaymentListener {
        void onPaymentSuccess(String transactionId, String paymentId);

        void onPaymentFailure(String reason);
    }

    private static PaymentGateway instance = new PaymentGateway();

    public static PaymentGateway getInstance() {
        return instance;
    }

    /** Lets another gateway implementation take over. */
    protected static void setInstance(PaymentGateway gateway) {
        instance = gateway;
    }

    /** Asks for amount (in rupees) with the given description; the answer goes to listener. */
    public void pay(Activity activity, String amount, String description, final PaymentListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentFailure("not paid");
            }
        });
    }
}
