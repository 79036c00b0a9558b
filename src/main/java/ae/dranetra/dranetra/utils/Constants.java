/*
 * Shared values: activity request codes, a permission request code, a snackbar icon resource, a
 * key, the backend URL and subscription product ids.
 */
package ae.dranetra.dranetra.utils;

import ae.dranetra.dranetra.R;

public class Constants {
    /**
     * Codes 105 through 112 are all distinct; a new request code should take an unused value.
     */
    public static final int REQUEST_ADD_COMMENT = 105;
    public static final int REQUEST_VERIFY_OTP = 106;
    public static final int REQUEST_LIVE_STREAM = 107;
    public static final int REQUEST_COUNTRY_CODE = 108;
    public static final int REQUEST_REGISTER = 109;
    public static final int REQUEST_LOGIN = 110;
    public static final int REQUEST_NO_INTERNET = 111;
    public static final int REQUEST_MY_ACCOUNT = 112;
    /**
     * Not final, unlike its neighbours, so any code can reassign it at runtime.
     */
    public static int PERMISSION_REQUEST_CALL = 1;
    public static final int SNACK_LAUNCHER_ICON = R.mipmap.error_icon;

    public static final String GIMBOO = "YOUR_GIMBOO_KEY";

    /**
     * The backend's address; the system property api.url points runs and tests elsewhere.
     */
    public static final String API_URL = System.getProperty("api.url", "https://tvseries.example/m-app/admin/rest_series.php");

    //Premium

    public static final String SKU_PREMIUM_MONTHLY = "premium_subscription";
    public static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
    public static final String SKU_INFINITE_GAS_YEARLY = "infinite_gas_yearly";
}
