/*
 * Opens the FAQ from the main drawer and checks its expandable list. Four collapsed groups show
 * only the questions. Clicking the third group expands it, and its answer appears as the next
 * visible row.
 */
package ae.dranetra.dranetra;


import android.os.Looper;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FAQ. */
public class FaqTest extends AppTest {

    @Test
    public void faqFromTheDrawerListsTheQuestionsAndATapShowsTheAnswer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        main.findViewById(R.id.lv_faq).performClick();
        final FAQActivity faq = next(main, FAQActivity.class);
        final ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.expListView);
        // Four children means the question groups have loaded and are all collapsed.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("How do I create an account?", "I forgot my password. What can I do?",
                "What is premium content?", "How do I watch live TV?"), texts(list));

        String answer = "Premium episodes are available to subscribers only.";
        assertFalse(texts(list).contains(answer));
        // Clicking group position 2 expands it. After the main looper idles, the answer sits at
        // visible index 3, directly under its question.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(2));
        assertEquals(answer, texts(list).get(3));
    }
}
