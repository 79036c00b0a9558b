package ae.dranetra.dranetra;

import ae.dranetra.dranetra.fragments.LiveStreamFragment_dummy;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LiveTvTest extends AppTest {

    /** The live tab and the live page's play button open the player, which plays; back returns to the last content tab. */
    @Test
    public void liveTabAndPlayButtonOpenThePlayerAndBackReturnsToTheLastContentTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        waitFor(() -> tabs.getTabCount() == 3);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

        // "Programmes" (tab 3) is the last content tab; then the live tab (tab 2, "Live TV")
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(1, false);
        watchAndGoBack(main);
        assertEquals(2, pager.getCurrentItem());

        // The live page's play button
        pager.setCurrentItem(1, false);
        Shadows.shadowOf(main).getNextStartedActivity();
        View play = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveStreamFragment_dummy) play = f.getView().findViewById(R.id.btnPlay);
        }
        play.performClick();
        watchAndGoBack(main);
        assertEquals(2, pager.getCurrentItem());
    }

    private void watchAndGoBack(MainActivity main) {
        // The content tabs' pages finish loading first: an answer of theirs landing while the
        // player screen starts would move the clock past the player's start
        waitFor(() -> page(main, 0).containsAll(Arrays.asList("Most watched", "banners 2"))
                && page(main, 2).containsAll(Arrays.asList("Picks of the week", "banners 1")));
        final LiveVideoActivity live = next(main, LiveVideoActivity.class);
        final View loading = live.findViewById(R.id.pbLoading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The fragment starts the player half a second after it resumes
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, live.findViewById(R.id.tvTryAgain).getVisibility());

        live.onBackPressed();
        assertTrue(live.isFinishing());
        Shadows.shadowOf(main).receiveResult(live.getIntent(), Shadows.shadowOf(live).getResultCode(), null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
