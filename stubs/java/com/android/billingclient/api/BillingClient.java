// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (3.x API shape):
// a store that answers unpaid. Owned purchases are kept in the app's private preferences file
// "billing_stand_in"; a purchase flow does not buy (USER_CANCELED) unless a test has called
// approveNextPurchaseForTests, whose approval is held in memory and used up by the next purchase
// flow. Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final String PREFS = "billing_stand_in";
    private static final String KEY_PURCHASES = "purchases";
    private static int approveNext = -1;

    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * TEST HOOK, for tests only (the app never calls it): the next purchase flow completes with a
     * purchase of the launched SKU in the given Purchase.PurchaseState, which is then owned.
     */
    public static void approveNextPurchaseForTests(int purchaseState) {
        approveNext = purchaseState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK,
                SkuType.INAPP.equals(skuType) ? owned() : new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        int approved = approveNext;
        approveNext = -1;
        if (approved < 0) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase purchase = new Purchase(params.sku, approved, UUID.randomUUID().toString(), false);
            List<Purchase> purchases = owned();
            purchases.add(purchase);
            save(purchases);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = ready ? BillingResponseCode.ERROR : BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            List<Purchase> purchases = owned();
            for (int i = 0; i < purchases.size(); i++) {
                Purchase p = purchases.get(i);
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    purchases.set(i, new Purchase(p.getSku(), p.getPurchaseState(), p.getPurchaseToken(), true));
                    save(purchases);
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    private List<Purchase> owned() {
        List<Purchase> purchases = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(store.getString(KEY_PURCHASES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                purchases.add(new Purchase(o.getString("sku"), o.getInt("state"), o.getString("token"),
                        o.getBoolean("acknowledged")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    private void save(List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase p : purchases) {
                array.put(new JSONObject().put("sku", p.getSku()).put("state", p.getPurchaseState())
                        .put("token", p.getPurchaseToken()).put("acknowledged", p.isAcknowledged()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.edit().putString(KEY_PURCHASES, array.toString()).commit();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
