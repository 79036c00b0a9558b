/*
 * Keeps the signed-in user's session values in the app's default SharedPreferences behind one
 * lazily created shared instance. Each setter writes through the editor made in the constructor
 * with apply(), so the disk write is asynchronous, then mirrors the value into a field; a null
 * argument removes the key instead. Some getters reread their key on every call, while others
 * cache the first read in a field, so for those the field, not the stored value, is what later
 * calls see until a setter changes it. The device id is created the first time it is asked for and
 * then persisted.
 */
package ae.dranetra.dranetra.SessionContext;

import ae.dranetra.dranetra.DafrahApplication;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionContext {
    private final String TAG = getClass().getSimpleName();

    private SharedPreferences sharedPreferences;
    /**
     * Single editor reused by every setter; each put or remove is followed by apply(), so no
     * pending change carries over into the next setter's edit.
     */
    private SharedPreferences.Editor editor;

    /**
     * Public and static so other code can reach it; set to the application context when the
     * instance is built, and also used when preferences are obtained again later.
     */
    public static Context mContext;
    /**
     * Boxed so that null can mean the flag has not been read yet; isArabic() fills it once.
     */
    private Boolean isArabic;

    private String userId;
    private String deviceId;

    private String email = null;
    private String user_url = null;
    private String pwd = null;
    private String userName = null;
    private String display_name = null;
    private String lastName = null;
    private String first_name = null;
    private String dob = null;
    private String contactNumber = null;
    private String gender = null;

    private boolean is_remember_me;
    private int user_subscription_status;
    /**
     * Held only in memory and never written to preferences, so it starts as false each time the
     * process starts.
     */
    private boolean isNetworkconnected;



    public boolean isNetworkconnected() {
        return isNetworkconnected;
    }

    public void setIsNetworkconnected(boolean isNetworkconnected) {
        this.isNetworkconnected = isNetworkconnected;
    }




    private static SessionContext sessionContext = null;

    /**
     * Private so the only instance comes from getInstance(); builds the preferences handle and the
     * shared editor from the application context.
     */
    private SessionContext() {
        mContext = DafrahApplication.getAppContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.editor = sharedPreferences.edit();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SessionContext getInstance() {
        if(sessionContext == null){
            sessionContext = new SessionContext();
        }
        return sessionContext;
    }

    /**
     * Reads the flag once and caches it; when nothing is stored the default is true, so a fresh
     * install starts with the Arabic locale.
     */
    public boolean isArabic() {
        if (isArabic == null) {
            updateSharedPreference();
            isArabic = sharedPreferences.getBoolean("isArabic", true);
        }
        return isArabic;
    }

    /**
     * Reread on every call; stays true until setFirstLaunch(false) has been stored.
     */
    public boolean isFirstLaunch() {
        updateSharedPreference();
        return sharedPreferences.getBoolean("isFirst", true);
    }

    public void setFirstLaunch(boolean isFirst) {
        updateSharedPreference();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isFirst", isFirst);
        edit.apply();
    }

    /**
     * Sets the cached field as well as the stored key, because isArabic() only reads preferences
     * while the field is null and would otherwise keep returning the old value.
     */
    public void setIsArabic(boolean isArabic) {
        updateSharedPreference();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isArabic", isArabic);
        edit.apply();
        this.isArabic = isArabic;
    }

    /**
     * Rebuilds the preferences handle from mContext only when it is null.
     */
    private void updateSharedPreference() {
        if(sharedPreferences==null){
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
    }

    /**
     * Rereads the stored id on every call; returns an empty string when no id has been stored.
     */
    public String getId() {
        userId = sharedPreferences.getString("userId", "");
        return userId;
    }
    /**
     * Unlike the other string setters there is no null branch; the value goes to the editor as
     * passed.
     */
    public void setId(String userId) {
        this.editor.putString("userId", userId);
        this.editor.apply();
        this.userId = userId;
    }

    public void setUser_subscription_status(int userSubscriptionStatus) {
        this.editor.putInt("user_subscription_status", userSubscriptionStatus);
        this.editor.apply();
        this.user_subscription_status = userSubscriptionStatus;
    }


    /**
     * Reread on every call; 0 when nothing has been stored.
     */
    public int getUser_subscription_status() {
        user_subscription_status = sharedPreferences.getInt("user_subscription_status",0);
        return user_subscription_status;
    }

    /**
     * Cached after the first read and backed by the "firstName" key, which is separate from the
     * "first_name" key behind getFirstName().
     */
    public String getDisplayName() {
        if (display_name == null)
        {
            display_name = sharedPreferences.getString("firstName", "");
        }

        return display_name;
    }

    /**
     * A null argument removes the key and clears the cache, so the next getDisplayName() reads
     * again and gets an empty string.
     */
    public void setDisplayName(String firstName) {
        if (firstName != null)
        {
            this.editor.putString("firstName", firstName);
            this.editor.apply();
        } else {
            this.editor.remove("firstName");
            this.editor.apply();
        }

        this.display_name = firstName;

    }



    /**
     * Rereads the stored value on every call; empty string when none is stored.
     */
    public String getUserUrl() {
        user_url = sharedPreferences.getString("user_url", "");
        return user_url;
    }

    public void setUserUrl(String user_url) {
        if (user_url != null)
        {
            this.editor.putString("user_url", user_url);
            this.editor.apply();
        } else {
            this.editor.remove("user_url");
            this.editor.apply();
        }

        this.user_url = user_url;

    }

    /**
     * Rereads on every call and lowercases a non-empty value, so a value stored as "AbC" comes
     * back as "abc", while the stored value keeps its case.
     */
    public String getEmailAddress() {
        email = sharedPreferences.getString("emailAddress", "");
        if (email != null && !email.isEmpty())
        {
            email = email.toLowerCase();
        }
        return email;
    }

    public void setEmailAddress(String emailAddress) {
        if (emailAddress != null) {
            this.editor.putString("emailAddress", emailAddress);
            this.editor.apply();
        } else {
            this.editor.remove("emailAddress");
            this.editor.apply();
        }

        this.email = emailAddress;
    }

    /**
     * Rereads on every call; empty string when nothing is stored.
     */
    public String getpwd() {
        pwd = sharedPreferences.getString("pwd", "");
        return pwd;
    }

    public void setPwd(String pwd) {
        if (pwd != null)
        {
            this.editor.putString("pwd", pwd);
            this.editor.apply();
        } else {
            this.editor.remove("pwd");
            this.editor.apply();
        }
        this.pwd = pwd;
    }

    /**
     * Caches the first read; after setLastName(null) the field is null again, so the next call
     * reads again and gets an empty string.
     */
    public String getLastName() {
        if (lastName == null) {
            lastName = sharedPreferences.getString("lastName", "");
        }

        return lastName != null ? lastName : "";
    }

    public void setLastName(String lastName) {
        if (lastName != null) {
            this.editor.putString("lastName", lastName);
            this.editor.apply();
        } else {
            this.editor.remove("lastName");
            this.editor.apply();
        }

        this.lastName = lastName;
    }


    public String getFirstName() {
        if (first_name == null)
        {
            first_name = sharedPreferences.getString("first_name", "");
        }

        return first_name != null ? first_name : "";
    }

    public void setFirstName(String firstName) {
        if (firstName != null) {
            this.editor.putString("first_name", firstName);
            this.editor.apply();
        } else {
            this.editor.remove("first_name");
            this.editor.apply();
        }

        this.first_name = firstName;
    }



    /**
     * Cached after the first read; empty string when no value is stored.
     */
    public String getDob() {
        if (dob == null) {
            dob = sharedPreferences.getString("dob", "");
        }
        return dob;
    }

    public void setDob(String dob) {
        if (dob != null) {
            this.editor.putString("dob", dob);
            this.editor.apply();
        } else {
            this.editor.remove("dob");
            this.editor.apply();
        }

        this.dob = dob;
    }

    /**
     * Lowercases on every call; after setUserName(null) the field is reloaded first, so the
     * lowercase call sees at least an empty string.
     */
    public String getUserName() {
        if (userName == null) {
            userName = sharedPreferences.getString("userName", "");
        }
        userName = userName.toLowerCase();
        return userName;
    }

    /**
     * Reread on every call; false when nothing is stored.
     */
    public boolean is_remember_me() {
        is_remember_me = sharedPreferences.getBoolean("is_remember_me", false);
        return is_remember_me;
    }

    public void set_remeber_me(boolean is_remember_me) {
        this.editor.putBoolean("is_remember_me", is_remember_me);
        this.editor.apply();
        this.is_remember_me = is_remember_me;
    }

    /**
     * The value is lowercased before both storing and caching, so "AbC" is saved and cached as
     * "abc".
     */
    public void setUserName(String userName) {
        if (userName != null) {
            userName = userName.toLowerCase();
            this.editor.putString("userName", userName);
            this.editor.apply();
        } else {
            this.editor.remove("userName");
            this.editor.apply();
        }
        this.userName = userName;
    }


    public String getContactNumber() {
        if (contactNumber == null) {
            contactNumber = sharedPreferences.getString("contactNumber", "");
        }
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        if (contactNumber != null) {
            this.editor.putString("contactNumber", contactNumber);
            this.editor.apply();
        } else {
            this.editor.remove("contactNumber");
            this.editor.apply();
        }

        this.contactNumber = contactNumber;
    }

    /**
     * Cached after the first read; "1" is returned when nothing is stored.
     */
    public String getGender() {
        if (gender == null) {
            gender = sharedPreferences.getString("gender", "1");
        }
        return gender;
    }

    public void setGender(String gender) {
        if (gender != null) {
            this.editor.putString("gender", gender);
            this.editor.apply();
        } else {
            this.editor.remove("gender");
            this.editor.apply();
        }
        this.gender = gender;
    }

    /**
     * Uses the cached id when it is non-empty; otherwise reads the stored one through a freshly
     * obtained default preferences object and, if that is also missing or empty, generates one
     * with Utility.generateDeviceId() and persists it, so later calls and later launches reuse the
     * same id.
     */
    public String getDeviceId() {
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = PreferenceManager.getDefaultSharedPreferences(mContext).getString("deviceId", null);
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = Utility.generateDeviceId();
                setDeviceId(deviceId);
            }
        }

        return deviceId;
    }

    /**
     * A null id is cached but not written, so the stored id stays and the next getDeviceId() call,
     * seeing the null field, loads it again.
     */
    public void setDeviceId(String deviceId) {
        if (deviceId != null) {
            this.editor.putString("deviceId", deviceId);
            this.editor.apply();
        }
        this.deviceId = deviceId;
    }
}
