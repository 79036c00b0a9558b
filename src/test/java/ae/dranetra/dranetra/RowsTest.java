/*
 * Binds each list adapter to a row, puts a picture into that row as if it had just arrived, then
 * binds the same view to an item that has no picture, no seasons or no avatar. Each case checks
 * that nothing of the first item remains. Items are parsed from JSON strings with Gson, so each
 * case spells out only the fields that matter. SeasonsAdapter, PostsAdapter, FavouriteAdapterOld,
 * GuideAdapter and CommentsAdapter go through rebind as BaseAdapters. CollectionAdapter is a
 * RecyclerView adapter, so one holder is bound twice by hand.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.adapter.CollectionAdapter;
import ae.dranetra.dranetra.adapter.CommentsAdapter;
import ae.dranetra.dranetra.adapter.FavouriteAdapterOld;
import ae.dranetra.dranetra.adapter.GuideAdapter;
import ae.dranetra.dranetra.adapter.PostsAdapter;
import ae.dranetra.dranetra.adapter.SeasonsAdapter;
import ae.dranetra.dranetra.model.Collection;
import ae.dranetra.dranetra.model.Comments;
import ae.dranetra.dranetra.model.Posts;
import ae.dranetra.dranetra.model.SeasonsCollection;
import ae.dranetra.dranetra.model.TvGuide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** A row that a list recycles shows only the item it is bound to now. */
public class RowsTest extends AppTest {

    /**
     * A JSON fragment without braces, spliced inside post objects to give them a YouTube source
     * and a video address.
     */
    private static final String YOUTUBE = "\"source\":\"youtube\",\"videos\":\"https://www.youtube.com/watch?v=abcdefghijk\"";

    /**
     * The strings are joined with commas inside brackets into one JSON array. For example,
     * items(posts, "{a}", "{b}") parses "[{a},{b}]". The TypeToken carries the element type, which
     * erasure would otherwise lose, so Gson builds model objects rather than maps.
     */
    private static <T> ArrayList<T> items(TypeToken<ArrayList<T>> type, String... json) {
        return new Gson().fromJson("[" + String.join(",", json) + "]", type.getType());
    }

    /**
     * Binds a new row to row 0 and lets its picture arrive, then binds the same row to row 1;
     * answers the row.
     */
    private static View rebind(BaseAdapter adapter, int image, Drawable arrived) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView makes the adapter build a new row for position 0.
        View row = adapter.getView(0, null, parent);
        ((ImageView) row.findViewById(image)).setImageDrawable(arrived);
        // Handing the used row back as convertView is what a recycling list does. The picture set
        // above is what the callers expect to be gone after binding position 1.
        return adapter.getView(1, row, parent);
    }

    private static Drawable picture(View row, int image) {
        return ((ImageView) row.findViewById(image)).getDrawable();
    }

    @Test
    public void aRecycledRowKeepsNeitherTheSeasonsNorThePictureOfItsLastItem() {
        // The adapters get a real activity, built by Robolectric, as their context.
        Activity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Drawable arrived = new ColorDrawable(Color.RED);

        // Seasons, three to a row: row 1 starts with a season whose post has no source and no picture
        String season = "{\"season_id\":\"1\",\"posts\":{" + YOUTUBE + "}}";
        // With three seasons to a row, items 0 to 2 make row 0 and item 3 alone makes row 1.
        // rebind's second call therefore binds season "2".
        SeasonsAdapter seasons = new SeasonsAdapter(activity, items(new TypeToken<ArrayList<SeasonsCollection>>() {
        }, season, season, season, "{\"season_id\":\"2\",\"posts\":{}}"));
        View row = rebind(seasons, R.id.img1, arrived);
        // The tag on the row's first cell tells which season the recycled row now carries.
        assertEquals("2", ((SeasonsCollection) row.findViewById(R.id.lvFirst).getTag()).getSeason_id());
        assertNull(picture(row, R.id.img1));

        // Episodes and the former favourites' rows, then the TV guide, lose the last picture
        TypeToken<ArrayList<Posts>> posts = new TypeToken<ArrayList<Posts>>() {
        };
        String[] episodes = {"{\"post_id\":\"1\"," + YOUTUBE + "}", "{\"post_id\":\"2\",\"source\":\"mp4\"}"};
        // Position 1 is the mp4 post, which has no picture fields, so the red drawable left by
        // position 0 is expected to be cleared. The same pair is then run through
        // FavouriteAdapterOld.
        assertNull(picture(rebind(new PostsAdapter(activity, items(posts, episodes), null), R.id.img1, arrived), R.id.img1));
        assertNull(picture(rebind(new FavouriteAdapterOld(activity, items(posts, episodes), null), R.id.img1, arrived), R.id.img1));
        // Only the first guide entry has a thump_url, so position 1 has no picture to show.
        GuideAdapter guide = new GuideAdapter(activity, items(new TypeToken<ArrayList<TvGuide>>() {
        }, "{\"title_en\":\"News\",\"thump_url\":\"http://localhost/img/news.png\"}", "{\"title_en\":\"Quiz\"}"), null);
        assertNull(picture(rebind(guide, R.id.img1, arrived), R.id.img1));

        // A comment by a user without an avatar shows the default one
        CommentsAdapter comments = new CommentsAdapter(activity, items(new TypeToken<ArrayList<Comments>>() {
        }, "{\"username\":\"sara\",\"user_url\":\"http://localhost/avatars/1.png\"}", "{\"username\":\"omar\"}"));
        // Only the first comment has a user_url. For the second, the row is expected to hold some
        // drawable, but not the red one left from the first.
        Drawable avatar = picture(rebind(comments, R.id.profile_image, arrived), R.id.profile_image);
        assertNotNull(avatar);
        assertNotSame(arrived, avatar);

        // A collection without seasons shows no nested list
        CollectionAdapter collections = new CollectionAdapter(activity, items(new TypeToken<ArrayList<Collection>>() {
        }, "{\"collection_id\":\"1\",\"seasons\":[" + season + "]}", "{\"collection_id\":\"2\",\"seasons\":[]}"));
        // One holder of view type 0 is bound first to position 0 and then to position 1, as a
        // recycled holder would be.
        RecyclerView.ViewHolder holder = collections.onCreateViewHolder(new FrameLayout(activity), 0);
        collections.onBindViewHolder((CollectionAdapter.ViewHolder) holder, 0);
        RecyclerView nested = holder.itemView.findViewById(R.id.rcv_horizontal);
        // Collection 1 has one season, so its nested list gets an adapter. Collection 2's empty
        // seasons must leave no adapter at all, not the one from before.
        assertNotNull(nested.getAdapter());
        collections.onBindViewHolder((CollectionAdapter.ViewHolder) holder, 1);
        assertNull(nested.getAdapter());
    }
}
