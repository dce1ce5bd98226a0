/*
 * Wraps one Play Billing client for one activity. The constructor builds the client and starts
 * connecting, with up to three tries; a good setup tells the listener and at once queries the
 * owned in-app purchases. Paid purchases from a query, a restore or a finished purchase flow all
 * go through acknowledge, which calls back only after acknowledgement succeeds, or at once if it
 * was already done. The start field and the response code are the state callers poll to decide
 * whether to reconnect. destroy ends the connection and marks it as failed, so
 * startServiceConnection must be called again before further use.
 */
package ru.calvinix.app.helper;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing client of the donation purchases that switch ads off. Connects on creation; every
 * result reaches the activity through BillingUpdatesListener on the main thread.
 */
public class BillingManager {

    /**
     * What getStart() reports: the connection has not been started, is being set up, is ready,
     * or failed and must be started again.
     */
    private static final int START_NONE = 0;
    /**
     * start never keeps START_NONE after construction, because the constructor moves it to
     * START_CONNECTING at once.
     */
    private static final int START_CONNECTING = 1;
    private static final int START_CONNECTED = 2;
    private static final int START_DISCONNECTED = 3;

    /** Connection attempts made on creation before the setup counts as failed. */
    private static final int CONNECT_ATTEMPTS = 3;

    /**
     * onPurchasesUpdated and onPremiumPurchaseRestored are called synchronously from
     * queryPurchases1 and restorePurchases; the others come from billing client callbacks.
     */
    public interface BillingUpdatesListener {
        /** The billing service is ready: purchases can be offered. */
        void onBileOk();

        /** The billing service could not be set up. */
        void onBiliError();

        /** The paid purchases the user owns; empty when there are none. */
        void onPurchasesUpdated(List<Purchase> purchases);

        /** A purchase flow ended with a paid, acknowledged purchase. */
        void onPremiumPurchaseCompleted(Purchase purchase);

        /** One owned purchase found by restorePurchases, in any state. */
        void onPremiumPurchaseRestored(Purchase purchase);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * Starts as SERVICE_DISCONNECTED, so a caller that polls before the first setup finishes never
     * sees OK.
     */
    private int billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    private int start = START_NONE;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The purchase listener is this class's private onPurchasesUpdated, so every launched flow
        // ends there and not in the caller.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this::onPurchasesUpdated).build();
        // Connecting starts here, so the listener may be called back soon after construction.
        startServiceConnection(CONNECT_ATTEMPTS);
    }

    /** The response code of the last connection setup; 0 (OK) once the service is ready. */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    /** The connection state; 3 means the connection failed and startServiceConnection is needed. */
    public int getStart() {
        return start;
    }

    /**
     * Connects to the billing service, trying up to attempts times. Once ready, the owned
     * purchases are queried.
     */
    public void startServiceConnection(final int attempts) {
        // Set before the asynchronous setup, so getStart reports 1 while an attempt or a retry is
        // in flight.
        start = START_CONNECTING;
        billingClient.startConnection(result -> {
            // Stored on every attempt, so after the last failure it holds that attempt's error
            // code.
            billingClientResponseCode = result.getResponseCode();
            if (billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                start = START_CONNECTED;
                listener.onBileOk();
                // Runs right after onBileOk, so the listener learns the owned purchases without an
                // explicit call.
                queryPurchases1();
            } else if (attempts > 1) {
                // Retries recursively from inside the callback. With 3 attempts, a failure calls
                // with 2, then 1, and a failure with 1 reports the error, so at most three setups
                // run.
                startServiceConnection(attempts - 1);
            } else {
                // Reached only after the final attempt fails; recovery needs another
                // startServiceConnection call.
                start = START_DISCONNECTED;
                listener.onBiliError();
            }
        });
    }

    /** Reports the paid purchases the user owns, acknowledging any not yet acknowledged. */
    public void queryPurchases1() {
        // Synchronous query. On a non-OK code the method returns without calling the listener at
        // all.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        List<Purchase> paid = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList()) {
            // Pending and unspecified purchases are left out of both the acknowledgement and the
            // reported list.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // No completion callback here: the purchase is reported below whether or not its
                // acknowledgement later succeeds.
                acknowledge(purchase, null);
                paid.add(purchase);
            }
        }
        // Called even with an empty list when nothing is paid, so the listener can clear its
        // state.
        listener.onPurchasesUpdated(paid);
    }

    /** Reports each owned purchase, pending ones included, to onPremiumPurchaseRestored. */
    public void restorePurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // Unlike queryPurchases1, every purchase is passed on, so the listener must check
        // getPurchaseState itself; only paid ones are acknowledged.
        for (Purchase purchase : result.getPurchasesList()) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                acknowledge(purchase, null);
            }
            listener.onPremiumPurchaseRestored(purchase);
        }
    }

    /** Opens the purchase screen for the SKU; the outcome arrives in onPurchasesUpdated. */
    public void initiatePurchaseFlow(String sku) {
        // Only the SKU is set on the flow; the call returns before the user decides.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
    }

    public void destroy() {
        billingClient.endConnection();
        // The fields are reset after endConnection, so getStart reports 3 and the response code is
        // no longer OK; a later startServiceConnection reuses the same client.
        billingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        start = START_DISCONNECTED;
    }

    /** A finished purchase flow: a paid purchase completes once it is acknowledged. */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow, or an OK result with a null list, produces no callback at
        // all.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // onPremiumPurchaseCompleted runs only after acknowledgement succeeds, once for
                // each paid purchase in the list.
                acknowledge(purchase, () -> listener.onPremiumPurchaseCompleted(purchase));
            }
        }
    }

    /** Acknowledges the purchase (Play refunds purchases left unacknowledged), then runs done. */
    private void acknowledge(Purchase purchase, Runnable done) {
        // An already acknowledged purchase skips the request and completes at once, so repeated
        // queries do not send it again.
        if (purchase.isAcknowledged()) {
            if (done != null) {
                done.run();
            }
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, result -> {
            // On a failed acknowledgement, done is dropped; the next queryPurchases1 or
            // restorePurchases sends the acknowledgement again, because the purchase is still
            // unacknowledged.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && done != null) {
                done.run();
            }
        });
    }
}
