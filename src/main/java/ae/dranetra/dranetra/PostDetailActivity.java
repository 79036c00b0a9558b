/*
 * Shows one post from the extras its caller puts in the intent. It picks one of three players: the
 * subscription offer for a premium post, the YouTube player, or a VideoView. It also wires like,
 * favourite, share and add-comment, and fills two tabs with PostListFragment (the season's
 * episodes) and CommentFragment. The string fields likeCount, commentsCount, isLike and
 * isFavourite are shared state. They are drawn by showCounts and refreshed from two sources: the
 * season list handed to updateCurrentPostCount, and the answers to sendActionAN. Opening the post
 * as a signed-in user also sends addWatchList.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.fragments.CommentFragment;
import ae.dranetra.dranetra.fragments.PostListFragment;
import ae.dranetra.dranetra.model.Posts;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One post: its video, details, counts, the season's episodes and the comments. The extras are the
 * ones CollectioFragment.showPosts, Utility.showPostScreen* and PostListFragment put. Like,
 * favourite and a new comment need a signed-in user; a guest is sent to LoginActivity.
 */
public class PostDetailActivity extends AppActivity {

    /**
     * Handed to YouTubePlayerView.initialize in the YouTube branch of onCreate.
     */
    private static final String YOUTUBE_KEY = "YOUR_YOUTUBE_KEY";

    /**
     * Counts and flags are kept as the strings received: "1" in isLike or isFavourite means set,
     * and a null count is drawn as 0.
     */
    private String post_id, post_title, video_url, likeCount, commentsCount, isLike, isFavourite;
    private TextView tvLike_Count, tvComments_Count, btnLike, btnFavourite;
    /**
     * Set only when YouTube initialization succeeds; null otherwise, which is what onDestroy
     * checks before releasing it.
     */
    private YouTubePlayer player;
    /**
     * Both fragments are kept so that onActivityResult can reload them after a comment is added.
     */
    private PostListFragment postListFragment;
    private CommentFragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        // The language chooses between the plain extras and the _en extras for the title, serial
        // name and season name.
        boolean arabic = SessionContext.getInstance().isArabic();
        post_id = intent.getStringExtra("post_id");
        post_title = intent.getStringExtra(arabic ? "post_title" : "post_title_en");
        video_url = intent.getStringExtra("video_url");
        likeCount = intent.getStringExtra("likeCount");
        commentsCount = intent.getStringExtra("commentsCount");
        isLike = intent.getStringExtra("isLike");
        isFavourite = intent.getStringExtra("isFavourite");

        ImageView imgBack = findViewById(R.id.imgBack);
        if (!arabic)
            imgBack.setRotation(180);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvHeader = findViewById(R.id.tvHeader);
        TextView tvPostName = findViewById(R.id.tvPostName);
        TextView tvSeasonName = findViewById(R.id.tvSeasonName);
        TextView tvDate = findViewById(R.id.tvDate);
        tvLike_Count = findViewById(R.id.tvLike_Count);
        tvComments_Count = findViewById(R.id.tvComments_Count);
        btnLike = findViewById(R.id.btnLike);
        btnFavourite = findViewById(R.id.btnFavourite);
        TextView btnShare = findViewById(R.id.btnShare);
        TextView btnAddComment = findViewById(R.id.btnAddComment);
        tvHeader.setTypeface(tfMedium);
        tvPostName.setTypeface(tfMedium);
        tvSeasonName.setTypeface(tfLight);
        tvDate.setTypeface(tfLight);

        tvHeader.setText(intent.getStringExtra(arabic ? "serial_name" : "serial_name_en"));
        tvPostName.setText(post_title);
        tvSeasonName.setText(intent.getStringExtra(arabic ? "seaon_name" : "seaon_name_en"));
        tvDate.setText(Utility.getInstance().convertYMDtoDMY(intent.getStringExtra("post_date")));
        // Draws the counts from the extras; they may be replaced later by updateCurrentPostCount
        // or by an action's answer.
        showCounts();

        // A premium post plays only for a subscriber; anyone else is offered the subscription.
        if (intent.getIntExtra("is_premium", 0) == 1 && SessionContext.getInstance().getUser_subscription_status() <= 0) {
            // A status of 0 or less counts as not subscribed. This branch sets up no player, so a
            // premium post does not play for such a user.
            findViewById(R.id.lv_premium).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSubscribe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A guest tapping subscribe is sent to login instead of the purchase screen.
                    if (signedIn())
                        startActivity(new Intent(mActivity, SubscribeActivity.class));
                }
            });
        } else if ("youtube".equals(intent.getStringExtra("source"))) {
            final String video_id = intent.getStringExtra("video_id");
            YouTubePlayerView youTubeView = findViewById(R.id.youtube_view);
            youTubeView.setVisibility(View.VISIBLE);
            youTubeView.initialize(YOUTUBE_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                    player = youTubePlayer;
                    // When the player comes back with restored state, the video is not loaded
                    // again, so the restored playback is kept.
                    if (!wasRestored)
                        player.loadVideo(video_id);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                }
            });
        } else if (video_url != null && !video_url.isEmpty()) {
            VideoView videoView = findViewById(R.id.video_view);
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(video_url));
            videoView.start();
        }

        // The like button does not toggle the state itself: the state and count shown come from
        // the addLike answer in sendActionAN.
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signedIn())
                    sendAction("addLike");
            }
        });
        btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signedIn())
                    sendAction("addFavourite");
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, post_title);
                share.putExtra(Intent.EXTRA_TEXT, post_title + "\n" + video_url);
                startActivity(Intent.createChooser(share, getString(R.string.share_it)));
            }
        });
        // Only the exact string "1" allows comments. Otherwise the add button is hidden, though
        // the comments tab and its list stay.
        if ("1".equals(intent.getStringExtra("allow_comments"))) {
            btnAddComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request code tells onActivityResult to reload the comments once
                    // AddCommentsActivity returns RESULT_OK.
                    if (signedIn())
                        startActivityForResult(new Intent(mActivity, AddCommentsActivity.class).putExtra("post_id", post_id), Constants.REQUEST_ADD_COMMENT);
                }
            });
        } else {
            btnAddComment.setVisibility(View.GONE);
        }

        // The tabs show the episodes or the comments
        final TextView tvEpisodes = findViewById(R.id.tvEpisodes);
        tvEpisodes.setTypeface(tfMedium);
        tvComments_Count.setTypeface(tfMedium);
        // One listener serves both tabs, and the tapped view decides. Tapping tvComments_Count
        // shows fl_comments, hides fl_episodes and colours the comments tab primary and the
        // episodes tab gray.
        View.OnClickListener tabs = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean episodes = v == tvEpisodes;
                findViewById(R.id.fl_episodes).setVisibility(episodes ? View.VISIBLE : View.GONE);
                findViewById(R.id.fl_comments).setVisibility(episodes ? View.GONE : View.VISIBLE);
                tvEpisodes.setTextColor(ContextCompat.getColor(mActivity, episodes ? R.color.colorPrimary : R.color.gray));
                tvComments_Count.setTextColor(ContextCompat.getColor(mActivity, episodes ? R.color.gray : R.color.colorPrimary));
            }
        };
        tvEpisodes.setOnClickListener(tabs);
        tvComments_Count.setOnClickListener(tabs);

        // For a guest, ID may be null or empty; it is still passed to PostListFragment along with
        // season_id.
        String ID = SessionContext.getInstance().getId();
        postListFragment = new PostListFragment();
        postListFragment.setSesonAndUser(intent.getStringExtra("season_id"), ID);
        commentFragment = new CommentFragment();
        commentFragment.setPostId(post_id);
        // Both fragments are attached in one transaction; each fetches its own list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_episodes, postListFragment)
                .replace(R.id.fl_comments, commentFragment)
                .commit();

        // Only a signed-in user's visit is recorded. It goes through sendAction, so a successful
        // answer also redraws the counts.
        if (ID != null && !ID.isEmpty())
            sendAction("addWatchList");
    }

    /**
     * PostListFragment hands over the season's fresh list; the counts of this post are taken from
     * it.
     */
    public void updateCurrentPostCount(List<Posts> posts) {
        // Every post is checked and nothing breaks the loop. Posts with a null id are skipped,
        // duplicates of this id apply in turn so the last one wins, and a list without this post
        // changes nothing.
        for (Posts post : posts) {
            if (post.getPost_id() != null && post.getPost_id().equals(post_id)) {
                likeCount = post.getLikeCount();
                commentsCount = post.getCommentsCount();
                isLike = post.getIsLike();
                isFavourite = post.getIsFavourite();
                showCounts();
            }
        }
    }

    private void showCounts() {
        // A null count shows as "0" through the format argument of the string resource.
        tvLike_Count.setText(getString(R.string.likes_count, likeCount == null ? "0" : likeCount));
        tvComments_Count.setText(getString(R.string.comments_count, commentsCount == null ? "0" : commentsCount));
        // Only the exact string "1" selects the button; null, "0" or anything else leaves it
        // unselected.
        btnLike.setSelected("1".equals(isLike));
        btnFavourite.setSelected("1".equals(isFavourite));
    }

    /**
     * True for a signed-in user; a guest is sent to LoginActivity.
     */
    private boolean signedIn() {
        String ID = SessionContext.getInstance().getId();
        if (ID != null && !ID.isEmpty())
            return true;
        // Login opens over this screen, and the action that was tapped is not retried afterwards.
        startActivity(new Intent(mActivity, LoginActivity.class));
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new comment: the comments and the counts reload.
        if (requestCode == Constants.REQUEST_ADD_COMMENT && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK reloads. getComments refreshes the comment list, and onRefresh
            // reloads the episode list, which is where the counts shown here come from.
            commentFragment.getComments();
            postListFragment.onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        // The YouTube player is released before the activity goes away; it stays null for the
        // other players or when initialization failed.
        if (player != null)
            player.release();
        super.onDestroy();
    }

    /**
     * addLike, addFavourite or addWatchList for this post and the signed-in user; the answer's
     * isLike, likeCount and isFavourite are shown.
     */
    private void sendAction(final String action) {
        // Checks the network first; when it fails, only a snackbar is shown and no request is
        // sent.
        new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                sendActionAN(action);
            }

            @Override
            public void onConnectionFail(String msg) {
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
            }
        }).execute();
    }

    private void sendActionAN(String action) {
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> map = new HashMap<>();
        // The action name is the form field and post_id plus user_id go inside its JSON text. The
        // user ID is read from the session at send time, and quote escapes both values.
        map.put(action, "{\"secKey\":\"YOUR_SEC_KEY\",\"post_id\":" + JSONObject.quote(post_id) + ",\"user_id\":" + JSONObject.quote(SessionContext.getInstance().getId()) + "}");
        connectorTransfer.setRequestBodyMap(map);

        new HTTPConnector(this, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // Both HTTP 200 and success 1 are required; otherwise the server's message, or
                    // the generic text when it has none, is shown and the counts stay as they
                    // were.
                    if (statusCode != 200 || object.optInt("success") != 1) {
                        Utility.ShowSnackBarTop(rootView, object.optString("message", getString(R.string.request_cannot_be_processed)), -1, -1);
                        return;
                    }
                    // Each part is updated only if the answer carries it. An answer without isLike
                    // or isFavourite, such as a bare addWatchList reply, just redraws the same
                    // values. If isLike is present but likeCount missing, getString throws after
                    // isLike was already changed, and showCounts is skipped.
                    if (object.has("isLike")) {
                        isLike = object.getString("isLike");
                        likeCount = object.getString("likeCount");
                    }
                    if (object.has("isFavourite"))
                        isFavourite = object.getString("isFavourite");
                    showCounts();
                } catch (Exception e) {
                    Utility.ShowSnackBarTop(rootView, getString(R.string.request_cannot_be_processed), -1, -1);
                }
            }

            @Override
            public void onError(int statusCode, String title, String message) {
                // Any transport error shows the no-internet text; the counts are left as they
                // were.
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
            }

            @Override
            public void onProgressUpdate(Object progress) {
            }
        }).execute();
    }
}
