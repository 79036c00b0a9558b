/*
 * Covers the post detail screen as reached from season lists, home banners, collection cells, and
 * the favourites and history lists, using the test backend's posts. openSeason builds
 * SeasonsActivity for a category and taps a cell of its first row. youTube initializes the
 * screen's YouTubePlayerView to get the player, so a test can read the video id and play state. A
 * signed-in user's comment, like and favourite are checked on the screen, then in the lists that
 * read them back; offline refreshes and a refused comment check that spinners stop. Post ids are
 * the season id plus a two-digit episode, so season 1202's third episode is 120203.
 */
package ae.dranetra.dranetra;


import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDetailTest extends AppTest {

    @Test
    public void aSeasonCellOpensThePostAndAnEpisodeTapSwitchesToIt() {
        // Season 1102 (second cell of the newest row); its newest post is episode 3
        PostDetailActivity post = openSeason("11", R.id.lvSecond);
        // Opening a season plays its newest post, so the third episode's id is loaded and already
        // playing.
        assertEquals("GhS2Ep03xYz", youTube(post).getVideoId());
        assertTrue(youTube(post).isPlaying());
        assertTrue(texts(post.getWindow().getDecorView()).containsAll(Arrays.asList("Grandma's House - Episode 3",
                "Grandma's House - Season 2", "25-03-2023", "Likes: 0", "Comments: 0")));

        ListView episodes = list(post, R.id.fl_episodes);
        // Episode rows are newest first, so position 2 of three is episode 1.
        waitFor(() -> episodes.getAdapter().getCount() == 3);
        // getView builds a fresh row outside the list, and its click listener is exercised; the
        // tap finishes this screen and starts a new PostDetailActivity for the chosen episode.
        episodes.getAdapter().getView(2, null, episodes).performClick();
        assertTrue(post.isFinishing());
        PostDetailActivity first = next(post, PostDetailActivity.class);
        assertEquals("GhS2Ep01xYz", youTube(first).getVideoId());

        // A guest's like asks for a sign-in
        first.findViewById(R.id.btnLike).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Sharing sends the title and the video's address
        first.findViewById(R.id.btnShare).performClick();
        // The started intent is a chooser; the actual ACTION_SEND intent is inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(first).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the title, a newline, then the YouTube watch URL built from the video id.
        assertEquals("Grandma's House - Episode 1\nhttps://www.youtube.com/watch?v=GhS2Ep01xYz", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theHomeScreensBannerAndCollectionCellOpenTheirPosts() {
        MainActivity main = startMain();
        // The pager's first page is found by the tag FragmentPagerAdapter gives its fragments:
        // android:switcher:<pager id>:<position>.
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        ViewPager banners = page.findViewById(R.id.vp_banners);
        waitFor(() -> banners.getAdapter().getCount() == 2);
        List<String> opened = new ArrayList<>();
        // Only the attached banner pages are clicked. next() takes each click's started activity
        // before the following click, and the ids are compared with containsAll, so banner order
        // does not matter.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).findViewById(R.id.image_banners).performClick();
            opened.add(next(main, PostDetailActivity.class).getIntent().getStringExtra("post_id"));
        }
        assertTrue(opened.containsAll(Arrays.asList("110303", "120203")));

        // "Most watched": its second cell is season 1202, whose newest post is 120203
        RecyclerView cells = page.findViewById(R.id.rcv_horizontal);
        // At least two cells must be attached before the second one can be clicked.
        waitFor(() -> cells.getChildCount() > 1);
        cells.getChildAt(1).findViewById(R.id.lvFirst).performClick();
        assertEquals("120203", next(main, PostDetailActivity.class).getIntent().getStringExtra("post_id"));
    }

    @Test
    public void aUsersCommentLikeAndFavouriteReachTheBackendAndTheFavouritesAndHistory() throws Exception {
        signIn(registerUser("Post Tester", "secret1", "1990-01-01"), "secret1", false);
        FavouriteActivity none = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // A fresh user has no favourites, so the empty layout shows before anything is added.
        waitFor(() -> none.findViewById(R.id.lv_no_videos).getVisibility() == View.VISIBLE);

        // Season 1202, its newest post 120203, an mp4
        PostDetailActivity post = openSeason("12", R.id.lvFirst);
        VideoView video = post.findViewById(R.id.video_view);
        // A non-YouTube post plays in the VideoView: its URI ends with the mp4 path and its state
        // is START.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/video/golden-sands-2-3.mp4"));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        post.findViewById(R.id.btnAddComment).performClick();
        // The request intent is kept so the comment screen's result can be delivered back by hand;
        // the shadow does not forward results by itself.
        Intent request = shadowOf(post).peekNextStartedActivityForResult().intent;
        AddCommentsActivity add = next(post, AddCommentsActivity.class);
        ((TextView) add.findViewById(R.id.et_Comment)).setText("Loved it");
        add.findViewById(R.id.btn_send).performClick();
        waitFor(add::isFinishing);
        // After the result is delivered, tapping the count shows the comments list, which should
        // hold just this comment.
        shadowOf(post).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        post.findViewById(R.id.tvComments_Count).performClick();
        ListView comments = list(post, R.id.fl_comments);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals("Loved it", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tvComments)).getText().toString());

        // Offline, a pull on the comments or the episodes stops its spinner
        setNetwork(false);
        // For both fragments, the spinner is forced on, onRefresh is called on the fragment
        // directly, and the test waits for the spinner to turn off while the network is down.
        for (int list : new int[]{R.id.fl_comments, R.id.fl_episodes}) {
            SwipeRefreshLayout pull = post.findViewById(list).findViewById(R.id.swipe_container);
            pull.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) post.getSupportFragmentManager().findFragmentById(list)).onRefresh();
            waitFor(() -> !pull.isRefreshing());
        }
        // The network is restored before the requests that follow.
        setNetwork(true);

        // A refusal shows the backend's message and stops the spinner: post 120202 takes no comments
        AddCommentsActivity closed = Robolectric.buildActivity(AddCommentsActivity.class, new Intent().putExtra("post_id", "120202")).setup().get();
        ((TextView) closed.findViewById(R.id.et_Comment)).setText("Hello");
        closed.findViewById(R.id.btn_send).performClick();
        waitFor(() -> texts(closed.getWindow().getDecorView()).contains("Comments are closed for this post"));
        // The loading bar is hidden again after the refusal.
        assertEquals(View.GONE, closed.findViewById(R.id.pb_loading).getVisibility());

        post.findViewById(R.id.btnLike).performClick();
        post.findViewById(R.id.btnFavourite).performClick();
        List<String> shown = Arrays.asList("Likes: 1", "Comments: 1");
        // The counts become "Likes: 1" and "Comments: 1", the latter from the comment added above,
        // and both buttons turn selected.
        waitFor(() -> texts(post.getWindow().getDecorView()).containsAll(shown)
                && post.findViewById(R.id.btnLike).isSelected() && post.findViewById(R.id.btnFavourite).isSelected());

        // The post is in the history and in the favourites; a cell opens it
        FavouriteActivity favourites = null;
        // true opens the history through isWatchList and false the favourites; each must list only
        // this post, and its cell must open 120203. The favourites screen, built last, is kept for
        // the check below.
        for (boolean history : new boolean[]{true, false}) {
            favourites = Robolectric.buildActivity(FavouriteActivity.class,
                    new Intent().putExtra("isWatchList", history)).setup().get();
            ListView cells = favourites.findViewById(R.id.listView);
            waitFor(() -> cells.getAdapter().getCount() == 1);
            cells.getAdapter().getView(0, null, cells).findViewById(R.id.lvFirst).performClick();
            assertEquals("120203", next(favourites, PostDetailActivity.class).getIntent().getStringExtra("post_id"));
        }

        // Unfavoured, a pull leaves only the empty layout, with no old cell under it
        post.findViewById(R.id.btnFavourite).performClick();
        waitFor(() -> !post.findViewById(R.id.btnFavourite).isSelected());
        View empty = favourites.findViewById(R.id.lv_no_videos);
        // onRefresh is called on the activity directly. After the unfavourite, the list drops to
        // zero rows and the empty layout becomes visible.
        favourites.onRefresh();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) favourites.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void aPremiumPostDoesNotPlayForAnUnpaidUserAndOffersTheSubscription() throws Exception {
        signIn(registerUser("Post Tester", "secret1", "1990-01-01"), "secret1", false);
        // Season 1103 is premium
        PostDetailActivity post = openSeason("11", R.id.lvFirst);
        // No video id means the premium post was not loaded into the player for this unpaid user.
        assertNull(youTube(post).getVideoId());
        post.findViewById(R.id.btnSubscribe).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    /** The sub-menu's way in: SeasonsActivity for the sub-category, then a cell of its newest row. */
    private static PostDetailActivity openSeason(String categoryId, int cell) {
        // Row 0 of the seasons list is its newest row, and the cell id picks a season in it: in
        // category 11, lvSecond is season 1102 and lvFirst is season 1103.
        SeasonsActivity seasons = Robolectric.buildActivity(SeasonsActivity.class, new Intent()
                .putExtra("category_id", categoryId).putExtra("category_name", "Series")).setup().get();
        ListView rows = seasons.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        rows.getAdapter().getView(0, null, rows).findViewById(cell).performClick();
        return next(seasons, PostDetailActivity.class);
    }

    private static ListView list(Activity activity, int container) {
        // Each container holds its own view with R.id.listView, so the lookup is scoped to the
        // container to get the right list.
        return ((ViewGroup) activity.findViewById(container)).findViewById(R.id.listView);
    }

    /** The player the YouTube stand-in hands out for the screen's view. */
    private static YouTubePlayer youTube(Activity activity) {
        // A one-element array lets the anonymous listener hand out the player. It is read right
        // after initialize, so a player is returned only if the listener runs synchronously;
        // otherwise the result is null.
        final YouTubePlayer[] player = new YouTubePlayer[1];
        ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).initialize("", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer p, boolean wasRestored) {
                player[0] = p;
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            }
        });
        return player[0];
    }
}
