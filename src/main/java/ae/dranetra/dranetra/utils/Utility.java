/*
 * Most helpers are static. The rest are instance methods reached through getInstance, which
 * creates one shared Utility on first use, so its cached typefaces last for the whole process.
 * saveUserData writes the signed-in user into SessionContext. fetchUserDetails refreshes that user
 * through the same ConnectorTransfer and HTTPConnector path the screens use. The post-screen
 * helpers read a model from a view's tag and turn it into PostDetailActivity extras, working out a
 * YouTube id on the way. Snackbars, permission checks and link openers act on the view or activity
 * passed in.
 */
package ae.dranetra.dranetra.utils;

import ae.dranetra.dranetra.DafrahApplication;
import ae.dranetra.dranetra.NoInternetActivity;
import ae.dranetra.dranetra.PostDetailActivity;
import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.WebviewActivity;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.Posts;
import ae.dranetra.dranetra.model.SeasonsCollection;
import ae.dranetra.dranetra.model.Users;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: typefaces, locale, the signed-in user's session data, dates, YouTube ids,
 * snackbars and the screens and links every activity opens.
 */
public class Utility {

    private static Utility utility;
    /**
     * The latest snack bar. SnackbarManager holds one that waits for the shown one to leave only
     * weakly, so without this a collection could drop its message before it shows.
     */
    private static Snackbar latestSnackbar;
    /**
     * The lookbehind requires one of the listed markers, such as watch?v=, embed/ or youtu.be/,
     * directly before the match. The match then runs up to the first '#', '&', '?' or newline, so
     * in ...watch?v=abc123&t=5 it is abc123.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");

    /**
     * Each typeface is created on its first request and reused after that.
     */
    private Typeface typefaceLight, typefaceMedium, typefaceEnglishLight;

    public static Utility getInstance() {
        if (utility == null) {
            utility = new Utility();
        }
        return utility;
    }

    public Typeface getTypefaceLight() {
        if (typefaceLight == null) {
            typefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typefaceLight;
    }

    public Typeface getTypefaceMedium() {
        if (typefaceMedium == null) {
            typefaceMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return typefaceMedium;
    }

    public Typeface getTypefaceEnglishLght() {
        if (typefaceEnglishLight == null) {
            typefaceEnglishLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typefaceEnglishLight;
    }

    /**
     * Applies the language to the application's resources and the default locale.
     */
    public void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Context context = DafrahApplication.getAppContext();
        // This is the application's live configuration object, changed in place before
        // updateConfiguration applies it to the application's resources.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the user in SessionContext; the stored password is what remember-me refills.
     */
    public void saveUserData(Users user) {
        SessionContext session = SessionContext.getInstance();
        // Every Users field is copied, so a field missing from the server's JSON leaves null in
        // the session, or 0 for the subscription status.
        session.setId(user.id);
        session.setUserName(user.username);
        session.setPwd(user.password);
        session.setDisplayName(user.display_name);
        session.setFirstName(user.first_name);
        session.setLastName(user.last_name);
        session.setEmailAddress(user.email);
        session.setContactNumber(user.contact_number);
        session.setGender(user.gender);
        session.setDob(user.dob);
        session.setUserUrl(user.user_url);
        session.setUser_subscription_status(user.user_subscription_status);
    }

    /**
     * The video id in a YouTube address, or null when there is none.
     */
    public String extractYoutubeId(String url) {
        // Uses find, not matches, so the address may have text before and after the id.
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * "yyyy-MM-dd" (a time may follow) to "dd-MM-yyyy"; text that doesn't parse comes back as it is.
     */
    public String convertYMDtoDMY(String date) {
        return convertDate(date, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "HH:mm"; text that doesn't parse comes back as it is.
     */
    public String convertToMinuteOnly(String date) {
        return convertDate(date, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    private String convertDate(String date, String from, String to) {
        try {
            // parse reads from the start and ignores trailing text, so a yyyy-MM-dd value followed
            // by a time still converts. Null or unparsable text is caught and returned unchanged.
            // Locale.ENGLISH keeps Western digits whatever default locale setLocale chose.
            return new SimpleDateFormat(to, Locale.ENGLISH).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    public int convertDpToPixel(float dp) {
        // Multiplies by the screen density and rounds: 16 dp at density 2.0 gives 32 px, and 3 dp
        // at 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * DafrahApplication.getAppContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the post of the SeasonsCollection tagged on the view.
     */
    public void showPostScreen(View view, Context context) {
        // The tag must be a SeasonsCollection, or the cast throws ClassCastException; the post
        // returned by its getPosts is the one opened.
        showPostScreenFromPosts(((SeasonsCollection) view.getTag()).getPosts(), context);
    }

    /**
     * Opens the Posts tagged on the view.
     */
    public void showPostScreenFromPosts(View view, Context context) {
        // Here the tag must be the Posts itself.
        showPostScreenFromPosts((Posts) view.getTag(), context);
    }

    private void showPostScreenFromPosts(Posts post, Context context) {
        Intent openMedia = new Intent(context, PostDetailActivity.class);
        openMedia.putExtra("season_id", post.getSeason_id());
        openMedia.putExtra("seaon_name", post.getSeason_name());
        openMedia.putExtra("seaon_name_en", post.getSeason_name_en());
        openMedia.putExtra("serial_name", post.getSerial_name());
        openMedia.putExtra("serial_name_en", post.getSerial_name_en());
        openMedia.putExtra("image_url", post.getImage_url());
        // Only for YouTube sources is the id worked out from getVideos and passed to setVideoId
        // before the extra reads getVideoId. Other sources send whatever getVideoId already
        // returns.
        if ("youtube".equals(post.getSource())) {
            post.setVideoId(extractYoutubeId(post.getVideos()));
        }
        openMedia.putExtra("video_id", post.getVideoId());
        openMedia.putExtra("is_premium", post.getIs_premium());
        openMedia.putExtra("video_url", post.getVideos());
        openMedia.putExtra("post_id", post.getPost_id());
        openMedia.putExtra("post_title", post.getPost_title());
        openMedia.putExtra("post_title_en", post.getPost_title_en());
        openMedia.putExtra("post_date", post.getPost_date());
        openMedia.putExtra("isFavourite", post.getIsFavourite());
        openMedia.putExtra("isLike", post.getIsLike());
        openMedia.putExtra("likeCount", post.getLikeCount());
        openMedia.putExtra("commentsCount", post.getCommentsCount());
        openMedia.putExtra("allow_comments", post.getAllow_comments());
        openMedia.putExtra("source", post.getSource());
        openMedia.putExtra("thump_image", post.getThump_image());
        context.startActivity(openMedia);
    }

    /**
     * A snackbar shown at the top of the screen. icon is a drawable shown before the text, colour a
     * colour resource for the background; -1 leaves either out.
     */
    public static void ShowSnackBarTop(View view, String message, int icon, int colour) {
        // A null view shows nothing and throws nothing.
        if (view == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        // Only FrameLayout parameters can take a gravity here. With any other parent, such as a
        // CoordinatorLayout, the snackbar keeps its default place at the bottom.
        if (snackView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackView.getLayoutParams();
            params.gravity = Gravity.TOP;
            snackView.setLayoutParams(params);
        }
        if (colour != -1) {
            // colour is a colour resource id resolved through ContextCompat.getColor, not a packed
            // ARGB value.
            snackView.setBackgroundColor(ContextCompat.getColor(view.getContext(), colour));
        }
        TextView text = (TextView) snackView.findViewById(android.support.design.R.id.snackbar_text);
        if (icon != -1) {
            // icon is a drawable resource id placed left of the text; the zeros leave the other
            // three sides empty.
            text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        latestSnackbar = snackbar;
        snackbar.show();
    }

    public static void showNoInternetScreen(Activity activity) {
        // The result returns to the activity's onActivityResult under
        // Constants.REQUEST_NO_INTERNET.
        activity.startActivityForResult(new Intent(activity, NoInternetActivity.class), Constants.REQUEST_NO_INTERNET);
    }

    public static boolean isValidEmail(CharSequence email) {
        // A null address is invalid; otherwise the whole text must match Android's email pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least six characters, with a letter and a digit.
     */
    public static boolean validatePassword(String password) {
        // matches needs the whole string to match, hence the .* around each class. For example,
        // abc123 passes, abcdef fails for lack of a digit, and a1 fails on length.
        return password != null && password.length() >= 6 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    public static String generateDeviceId() {
        // Returns a new random value on every call, so a stable id has to be stored after the
        // first call.
        return UUID.randomUUID().toString();
    }

    /**
     * A custom tab where a browser serves one, else the in-app WebviewActivity.
     */
    public static void redirectUsingCustomTab(String url, Activity activity) {
        // getPackageName returns a browser that supports custom tabs, or null when none is
        // installed.
        if (CustomTabsClient.getPackageName(activity, null) != null) {
            new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
        } else {
            activity.startActivity(new Intent(activity, WebviewActivity.class).putExtra("url", url));
        }
    }

    public static void openTwitter(Activity activity) {
        openUrlExternal(activity, "https://twitter.com/examplehandle");
    }

    public static void openFacebbokUrl(Activity activity) {
        openUrlExternal(activity, "https://www.facebook.com/examplepage");
    }

    public static void openInstagram(Activity activity) {
        openUrlExternal(activity, "https://www.instagram.com/examplehandle");
    }

    public static void openGPlus(Activity activity) {
        openUrlExternal(activity, "https://plus.google.com/+examplepage");
    }

    public static void openYoutube(Activity activity, String url) {
        openUrlExternal(activity, url);
    }

    public static void openUrlExternal(Activity activity, String url) {
        // If no app can view the address, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void initiatePhoneCall(String number, Activity activity) {
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Without the CALL_PHONE permission, no call is placed. The permission request goes out
        // instead, and its answer reaches the activity's onRequestPermissionsResult under
        // Constants.PERMISSION_REQUEST_CALL, where the call has to be started again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(call);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, Constants.PERMISSION_REQUEST_CALL);
        }
    }

    /**
     * True when reading storage is granted; otherwise asks for it and returns false.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer comes to onRequestPermissionsResult with request code 1; a false return means
        // not granted yet, not refused.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        return false;
    }

    public static void cancelNotification(Integer notificationId) {
        NotificationManager manager = (NotificationManager) DafrahApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The Integer is unboxed for cancel, so a null id throws NullPointerException.
        manager.cancel(notificationId);
    }

    /**
     * Refreshes the signed-in user from the backend (getProfileStatus), keeps it, then calls back.
     */
    public static void fetchUserDetails(final AppInterface appInterface) {
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> mapParams = new HashMap<>();
        // The user id is read from SessionContext at call time, so it must already be set there;
        // JSONObject.quote escapes it into the JSON.
        mapParams.put("getProfileStatus", "{\"secKey\":\"SEC_KEY_PLACEHOLDER\",\"user_id\":" + JSONObject.quote(SessionContext.getInstance().getId()) + "}");
        connectorTransfer.setRequestBodyMap(mapParams);
        new HTTPConnector(DafrahApplication.getAppContext(), connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseData) {
                try {
                    // The body is read as a JSON array of users and only the first is kept. An
                    // empty array, a null result or a parse failure leaves the session unchanged.
                    List<Users> users = new Gson().fromJson(responseData.toString(), new TypeToken<List<Users>>() {
                    }.getType());
                    if (users != null && users.size() > 0) {
                        getInstance().saveUserData(users.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the caller hears back even when parsing failed. The
                // status may be 400 or above, since HTTPConnector passes those bodies to onSuccess
                // too.
                appInterface.onCallback(statusCode);
            }

            @Override
            public void onError(int statusCode, String title, String message) {
                // Transport failures reach the caller as -1, the status HTTPConnector puts in its
                // failure result.
                appInterface.onCallback(statusCode);
            }

            @Override
            public void onProgressUpdate(Object changedValue) {
            }
        }).execute();
    }
}
