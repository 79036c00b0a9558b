/*
 * Opens the TV guide from MainActivity's drawer and checks its list and the description shown on a
 * tap. Three tabs are awaited first as the sign that MainActivity has loaded. The list is read
 * only once its adapter holds six programmes and at least one row is laid out, because the texts
 * are taken from the rows.
 */
package ae.dranetra.dranetra;


import android.support.design.widget.TabLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertTrue;

public class TvGuideTest extends AppTest {

    /** The drawer's TV guide lists the backend's programmes with their hours; a tap shows the description. */
    @Test
    public void guideListsTheProgrammesWithTheirHoursAndATapShowsTheDescription() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_falcon);
        waitFor(() -> tabs.getTabCount() == 3);

        main.findViewById(R.id.lv_tv_grid).performClick();
        TVGuideActivity guide = next(main, TVGuideActivity.class);
        final ListView list = (ListView) guide.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 0);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Good Morning") && shown.contains("08:00 - 10:00"));
        assertTrue(shown.toString(), shown.contains("Kitchen Tales") && shown.contains("10:00 - 11:00"));

        // The second row's rvActionBar is tapped, and its description is expected in
        // AlertViewActivity's tvDesc.
        list.getChildAt(1).findViewById(R.id.rvActionBar).performClick();
        AlertViewActivity alert = next(guide, AlertViewActivity.class);
        List<String> alertTexts = texts(alert.findViewById(R.id.tvDesc));
        assertTrue(alertTexts.toString(), alertTexts.get(0).contains("Recipes from the Gulf kitchen."));
    }
}
