/*
 * Browses the app from its home screen under Robolectric against the BackendServer that AppTest
 * starts, whose data the assertions name by season ids and titles. Screens are reached through
 * startMain and next, or built directly by start with a category_id extra. Lists are read back as
 * season ids from each row's three cells (cells) or as shown titles (names, texts). tap turns a
 * click into the screen or host it opened, so drawer and MenuActivity entries are compared by
 * destination. Tests that need control over background work swap the AsyncTask executor with
 * ShadowPausedAsyncTask and set it back to null afterwards.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.model.SeasonsCollection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browsing from the home screen: sub-menu, seasons, search, drawer links, language, menu, offline. */
public class BrowseTest extends AppTest {

    /**
     * Builds the screen for one category without going through the home screen; setup takes it
     * through to resumed.
     */
    private static <T extends Activity> T start(Class<T> type, String categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("category_id", categoryId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The season behind each shown cell of a three-to-a-row list, row by row. */
    private static List<String> cells(ListView list) {
        List<String> out = new ArrayList<>();
        // Only rows the ListView has laid out are children, so rows scrolled out of view are not
        // read.
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int cell : new int[]{R.id.lvFirst, R.id.lvSecond, R.id.lvThird}) {
                View v = list.getChildAt(row).findViewById(cell);
                // A row with fewer than three seasons hides its spare cells; each visible cell's
                // tag is the SeasonsCollection it shows.
                if (v.getVisibility() == View.VISIBLE) {
                    out.add(((SeasonsCollection) v.getTag()).getSeason_id());
                }
            }
        }
        return out;
    }

    /** Where a tap on the view leads: the screen started (with its list kind), or the address viewed. */
    private static String tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent, so each tap must start exactly one; with
        // none, the lines below throw.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // An explicit intent gives the short class name, with " true" or " false" added when the
        // isWatchList flag is present; an implicit one gives its action and host, such as
        // "android.intent.action.VIEW twitter.com".
        return intent.getComponent() != null
                ? intent.getComponent().getShortClassName() + (intent.hasExtra("isWatchList") ? " " + intent.getBooleanExtra("isWatchList", false) : "")
                : intent.getAction() + " " + intent.getData().getHost();
    }

    @Test
    public void reselectingATabOpensItsSubMenuWhoseCellOpensSeasons() {
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tabs_falcon)).getTabAt(0).select();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() == 3);
        assertTrue(grid.isShown());
        assertEquals(Arrays.asList("Grandma's House", "Golden Sands", "The Pearl Diver"), texts(grid));

        // The second cell (position 1), whose seasons are 1202 and 1201.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        SeasonsActivity seasons = next(main, SeasonsActivity.class);
        ListView list = (ListView) seasons.findViewById(R.id.listView);
        waitFor(() -> cells(list).equals(Arrays.asList("1202", "1201")));
        // The header shows the sub-menu title and the current sort; then each cell gives its title
        // and video count.
        assertEquals(Arrays.asList("Golden Sands", "Newest to oldest", "Golden Sands", "3 Video(s)", "Golden Sands", "3 Video(s)"),
                texts(seasons.getWindow().getDecorView()));
    }

    @Test
    public void aCollectionsSeasonsShowThreeToARowAndSortThroughTheSheet() {
        MainActivity main = startMain();
        RecyclerView collections = (RecyclerView) main.findViewById(R.id.recycleView);
        waitFor(() -> collections.getChildCount() == 2);
        collections.getChildAt(0).findViewById(R.id.lvMore).performClick();
        SeasonsActivity seasons = next(main, SeasonsActivity.class);
        ListView list = (ListView) seasons.findViewById(R.id.listView);
        // Collection 101 mixes three serials; newest first, in two rows (three, then one)
        waitFor(() -> cells(list).equals(Arrays.asList("1103", "1202", "1301", "1101")));
        // Four seasons at three to a row fill two rows.
        assertEquals(2, list.getChildCount());

        // Each entry is the sheet option to pick, then the expected order: ids when the first
        // value is numeric, titles otherwise. The last entry returns to the default order.
        String[][] orders = {
                {"Oldest to newest", "1101", "1301", "1202", "1103"},
                {"A to Z", "Golden Sands", "Grandma's House", "Grandma's House", "The Pearl Diver"},
                {"Z to A", "The Pearl Diver", "Grandma's House", "Grandma's House", "Golden Sands"},
                {"Newest to oldest", "1103", "1202", "1301", "1101"}};
        for (String[] order : orders) {
            seasons.findViewById(R.id.rvSortView).performClick();
            // The bottom sheet's own layout is the first child of the dialog's content frame.
            ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(Arrays.asList("Newest to oldest", "Oldest to newest", "A to Z", "Z to A", "Cancel"), texts(sheet));
            for (int i = 0; i < sheet.getChildCount(); i++) {
                // Clicks the sheet row whose texts include the option.
                if (texts(sheet.getChildAt(i)).contains(order[0])) sheet.getChildAt(i).performClick();
            }
            List<String> expected = Arrays.asList(order).subList(1, 5);
            // The first expected value chooses the reading: "1101" compares ids through cells,
            // "Golden Sands" compares titles through names.
            waitFor(() -> expected.equals(order[1].matches("\\d+") ? cells(list) : names(list)));
            // The header's sort label must show the chosen option.
            assertEquals(order[0], ((TextView) seasons.findViewById(R.id.tvSortItem)).getText().toString());
        }
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Drops the video-count and Premium labels, leaving only season titles in row order.
        for (String text : texts(list)) if (!text.endsWith("Video(s)") && !text.equals("Premium")) out.add(text);
        return out;
    }

    @Test
    public void seasonsLoadThirtyMoreAtTheEndAndStartOverOnPull() {
        // As the sub-menu opens it: Good Morning has 33 seasons
        SeasonsActivity seasons = start(SeasonsActivity.class, "31");
        ListView list = (ListView) seasons.findViewById(R.id.listView);
        // The first page of thirty seasons, three to a row, fills ten rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("3130", cells(list).get(0));

        // Selecting the last row reaches the list's end, which requests the next page; all 33
        // seasons fill 11 rows.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // Scrolls back so the first row is laid out again and cells can read it.
        list.setSelection(0);
        // With all 33 seasons loaded, 3133 heads the list.
        waitFor(() -> cells(list).get(0).equals("3133"));

        // Pulling empties the list and loads it again from the first page, once
        seasons.onRefresh();
        // onRefresh empties the adapter at once, before any request answers.
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() >= 10);
        // At most 11 rows shows the first page was loaded once, not twice.
        assertTrue(list.getAdapter().getCount() <= 11);
    }

    @Test
    public void searchSendsTheSubmittedTextAndListsTheMatches() {
        MainActivity main = startMain();
        View search = main.findViewById(R.id.imgSearch);
        // A press that a scrolling parent takes over ends in a cancel: the tint goes, nothing opens
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // A filter of colour 0 in SRC_ATOP mode is the tint left after the cancel.
        assertEquals(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP), ((ImageView) search).getColorFilter());
        // peek checks that nothing started, without consuming anything.
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A full down-and-up press opens the search screen.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        SearchActivity searchScreen = next(main, SearchActivity.class);
        SearchView field = (SearchView) searchScreen.findViewById(R.id.search);
        ListView list = (ListView) searchScreen.findViewById(R.id.listView);

        // Passing true submits the query as the keyboard's search key would.
        field.setQuery("grandma", true);
        waitFor(() -> cells(list).size() == 3);
        // containsAll, since the order of the three matches is not asserted.
        assertTrue(cells(list).containsAll(Arrays.asList("1101", "1102", "1103")));
        // A YouTube season's cell opens its post with the video's id
        list.getChildAt(0).findViewById(R.id.lvFirst).performClick();
        Intent post = Shadows.shadowOf(searchScreen).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // The URL extra must be the YouTube watch address built from the video_id extra.
        assertEquals("https://www.youtube.com/watch?v=" + post.getStringExtra("video_id"), post.getStringExtra("video_url"));

        // No match: the message, and the earlier matches stay
        field.setQuery("no such show", true);
        // The no-match message arrives as a toast.
        waitFor(() -> searchScreen.getString(R.string.no_data_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, cells(list).size());

        // A pull before any search closes the screen and asks for nothing (background tasks run at once here)
        int toasts = ShadowToast.shownToastCount();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SearchActivity unused = Robolectric.buildActivity(SearchActivity.class).setup().get();
        unused.onRefresh();
        // Idling the main looper delivers the task's result, so any finish or toast happens before
        // the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Null restores the default executor for the tests that follow.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(unused.isFinishing());
        // An unchanged toast count shows that no message was shown.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void termsPrivacyAndSocialIconsOpenTheirPages() {
        MainActivity main = startMain();
        // Opens the drawer whose entries are clicked below.
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.lv_terms_and_condition).performClick();
        WebviewActivity terms = next(main, WebviewActivity.class);
        // waitFor lets the web screen load its page after setup.
        waitFor(() -> "https://media.example/terms-and-conditions/".equals(
                Shadows.shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl()));
        main.findViewById(R.id.lv_channel_policy).performClick();
        // Only the started intent's url extra is checked for the privacy entry.
        assertEquals("https://media.example/privacy-policy/",
                Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // Social icons start VIEW intents with no component, so tap reports the host.
        assertEquals("android.intent.action.VIEW twitter.com", tap(main, R.id.img_twitter));
        assertEquals("android.intent.action.VIEW www.facebook.com", tap(main, R.id.img_facebook));
        assertEquals("android.intent.action.VIEW www.instagram.com", tap(main, R.id.img_insta));
    }

    @Test
    public void theLanguageSwitchRestartsInTheOtherLanguage() {
        MainActivity main = startMain();
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.tv_arabic).performClick();
        // Switching language finishes the home screen and stores isArabic in the default
        // preferences.
        assertTrue(main.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isArabic", false));

        // The restart runs through the splash screen again, then the home screen.
        SplashActivity splash = next(main, SplashActivity.class);
        MainActivity arabic = next(splash, MainActivity.class);
        // The page comes with the tabs, once the backend has answered
        waitFor(() -> ((RecyclerView) arabic.findViewById(R.id.recycleView)).getChildCount() == 2);
        List<String> shown = texts(arabic.getWindow().getDecorView());
        // The first three texts are the tab titles in Arabic.
        assertEquals(Arrays.asList("مسلسلات", "البث المباشر", "برامج"), shown.subList(0, 3));
        assertTrue(shown.containsAll(Arrays.asList("الأكثر مشاهدة", "المزيد", "بيت الجدة", "وصل حديثا")));
        // No English tab title is left.
        assertFalse(shown.contains("Series"));
        // Right to left, the drawer's words stand apart
        assertTrue(arabic.findViewById(R.id.tv_english).getLeft() > arabic.findViewById(R.id.tv_arabic).getRight());
        assertTrue(arabic.findViewById(R.id.try_dranetra).getLeft() > arabic.findViewById(R.id.tv_premium).getRight());
    }

    @Test
    public void offlineScreensSayNoConnectionAndBackClosesOnlyOnceOnlineAgain() {
        // Offline before the splash, so the home screen starts with no data.
        setNetwork(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        // The home screen starts the no-connection screen for a result; peek waits without
        // consuming it.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        String noConnection = main.getString(R.string.no_internet_connection);
        assertTrue(texts(main.getWindow().getDecorView()).contains(noConnection));
        // Kept so a cancelled result can be returned to the home screen later.
        Intent offline = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        NoInternetActivity noInternet = next(main, NoInternetActivity.class);
        // Only one no-connection screen may be started.
        assertNull("one no-connection screen", Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(texts(noInternet.getWindow().getDecorView()).contains(noConnection));

        // Back checks again: still offline, the alert comes back, even when the check outlasts the
        // alert's slide-out
        List<Runnable> checks = new ArrayList<>();
        // Background checks are queued in this list instead of running, so time can pass before
        // they answer.
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        noInternet.onBackPressed();
        // The loading spinner shows while the check is pending.
        assertEquals(View.VISIBLE, noInternet.findViewById(R.id.pbLoading).getVisibility());
        // One second of main-looper time passes with the check still queued; then the default
        // executor is restored and the queued checks run here.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowPausedAsyncTask.overrideExecutor(null);
        checks.forEach(Runnable::run);
        waitFor(() -> noInternet.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        // Still offline, so the screen stays open.
        assertFalse(noInternet.isFinishing());

        setNetwork(true);
        // Back with the network up closes the screen.
        noInternet.onBackPressed();
        waitFor(noInternet::isFinishing);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        // The home screen stays without tabs until its result comes back.
        assertEquals(0, tabs.getTabCount());
        // A cancelled result for the kept intent is what the home screen gets on the offline
        // screen's close, after which its tabs load.
        Shadows.shadowOf(main).receiveResult(offline, Activity.RESULT_CANCELED, null);
        waitFor(() -> tabs.getTabCount() == 3);

        // The seasons screen says so at its top instead
        setNetwork(false);
        SeasonsActivity seasons = start(SeasonsActivity.class, "31");
        waitFor(() -> texts(seasons.getWindow().getDecorView()).contains(noConnection));
        // The seasons screen's refresh spinner must not be left running offline.
        assertFalse(((SwipeRefreshLayout) seasons.findViewById(R.id.swipe_container)).isRefreshing());

        // Offline, the home tab's pull, favourites and a search's pull stop their spinners
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and position;
        // position 0 is the first tab.
        SwipeRefreshLayout tabPull = tab.getView().findViewById(R.id.swipe_container);
        tabPull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        // Offline, the pull must end on its own, leaving no spinner.
        waitFor(() -> !tabPull.isRefreshing());
        // Favourites are reached signed in, so a session id is set directly.
        SessionContext.getInstance().setId("7");
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // Offline, favourites start the no-connection screen for a result.
        waitFor(() -> Shadows.shadowOf(favourites).peekNextStartedActivityForResult() != null);
        assertFalse(((SwipeRefreshLayout) favourites.findViewById(R.id.swipe_container)).isRefreshing());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SwipeRefreshLayout searchPull = search.findViewById(R.id.swipe_container);
        searchPull.setRefreshing(true);
        // An offline pull on the search screen shows the message and stops its spinner.
        search.onRefresh();
        waitFor(() -> texts(search.getWindow().getDecorView()).contains(noConnection));
        assertFalse(searchPull.isRefreshing());
    }

    @Test
    public void theMenuScreenShowsGuestOrSignedInEntriesOpeningTheDrawersScreens() {
        MainActivity main = startMain();
        // No session id, so the guest entries show.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(Arrays.asList("TV guide", "Sign in", "Register", "Call us", "Terms and conditions", "Privacy policy", "Follow us"),
                texts(menu.getWindow().getDecorView()));
        // Each pair is a menu screen view and the drawer view with the same destination; tap on
        // both must give the same answer.
        int[][] guest = {{R.id.tv2_tvLogin, R.id.lv_sign_in}, {R.id.tv3_tvRegister, R.id.lv_sign_up},
                {R.id.tv2_tvTermsCondn, R.id.lv_terms_and_condition}, {R.id.tv3_tvPrivacyPolicy, R.id.lv_channel_policy},
                {R.id.imgFB, R.id.img_facebook}, {R.id.imgTwit, R.id.img_twitter}, {R.id.imgInsta, R.id.img_insta}};
        // Each tap consumes its own started intent, so the pairs do not interfere.
        for (int[] pair : guest) assertEquals(tap(main, pair[1]), tap(menu, pair[0]));

        // A session id and display name turn the menu into its signed-in form.
        SessionContext.getInstance().setId("7");
        SessionContext.getInstance().setDisplayName("Sara");
        MenuActivity signedIn = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(Arrays.asList("Welcome Sara", "TV guide", "Favourites", "History", "My account", "Call us",
                "Terms and conditions", "Privacy policy", "Sign out", "Follow us"), texts(signedIn.getWindow().getDecorView()));
        // The same view ids serve the signed-in entries, so tv2_tvLogin now matches favourites and
        // tv3_tvRegister history.
        int[][] user = {{R.id.tv1_tvGridTitle, R.id.lv_tv_grid}, {R.id.tv2_tvLogin, R.id.lv_my_favourite},
                {R.id.tv3_tvRegister, R.id.lv_watch_history}, {R.id.tv4_tvMyAccount, R.id.lv_My_account},
                {R.id.tv3_tvLogout, R.id.lv_sign_out}};
        for (int[] pair : user) assertEquals(tap(main, pair[1]), tap(signedIn, pair[0]));
    }

    @Test
    public void theWatchListScreenListsItsCategorysSeasons() {
        // Category 3 holds the programmes.
        WatchListActivity watchList = start(WatchListActivity.class, "3");
        ListView list = (ListView) watchList.findViewById(R.id.listView);
        // Programmes: 33 seasons of Good Morning and 2 of Kitchen Tales, three to a row
        waitFor(() -> list.getAdapter().getCount() == 12);
        // The first row holds 3101 to 3103 in ascending order.
        assertEquals(Arrays.asList("3101", "3102", "3103"), cells(list).subList(0, 3));
    }
}
