// Stand-in for Google Play's in-app billing service interface (IInAppBillingService, v3), which can't be had here:
// Google Play is not available. It always answers "unpaid".
package com.android.a.a;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * The billing calls the app makes: {@code a(int, String, String, String, String)} asks for a buy intent,
 * {@code a(int, String, String, String)} lists the owned items.
 */
public interface a {

    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle a(int apiVersion, String packageName, String type, String continuationToken);

    /**
     * Turns the bound binder into the service (Stub.asInterface in the real SDK).
     */
    final class a_2 {
        private static final ArrayList<String> ownedForTest = new ArrayList<String>();

        public static a a(IBinder binder) {
            return new Unpaid();
        }

        /**
         * For tests only: makes the owned-items answer list this SKU; null empties the list again.
         */
        public static synchronized void setOwnedForTest(String sku) {
            ownedForTest.clear();
            if (sku != null) {
                ownedForTest.add(sku);
            }
        }

        private static synchronized ArrayList<String> owned() {
            return new ArrayList<String>(ownedForTest);
        }
    }

    /**
     * Billing as it answers when nothing can be bought: no buy intent, no owned items unless a test set one.
     */
    final class Unpaid implements a {

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE; no BUY_INTENT
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", a_2.owned());
            return bundle;
        }
    }
}
