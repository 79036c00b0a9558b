// Stand-in for the store's in-app billing service, a host that isn't here. It sells nothing: every
// purchase it is asked for answers BILLING_RESPONSE_RESULT_USER_CANCELED, as when the buyer leaves
// the store's purchase screen without paying. Only a test installs another service (setInstance).
package com.android.vending.billing;

public class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static InAppBillingService instance = new InAppBillingService();

    public static InAppBillingService getInstance() {
        return instance;
    }

    public static void setInstance(InAppBillingService service) {
        instance = service;
    }

    /** Buys sku, of the given type ("subs" or "inapp"), for the app packageName; answers the store's response code. */
    public int purchase(String packageName, String sku, String type, String developerPayload) {
        return BILLING_RESPONSE_RESULT_USER_CANCELED;
    }
}
