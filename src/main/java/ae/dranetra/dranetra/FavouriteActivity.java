/*
 * Lists the signed-in user's favourite posts, or their watch history when the intent extra
 * isWatchList is true, in a ListView inside a pull-to-refresh layout. Opening the screen and each
 * swipe go through getFavourites. It checks the network, then getFavouritesAN posts a request and
 * feeds the returned "data" array of Posts into FavouriteAdapter. showNoVideoLayout is shown when
 * nothing has been loaded. A session user id is required; without it the screen closes before any
 * view is set up.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.adapter.FavouriteAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.Posts;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FavouriteActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final int RECOVERY_REQUEST = 1;

    FavouriteAdapter favouriteAdapter;
    /**
     * Replaced with a new list on each successful response. The failure paths check it, so posts
     * from an earlier load keep the empty-state layout hidden.
     */
    ArrayList<Posts> lstposts = new ArrayList<>();
    private String post_id;
    private String post_title;
    private String video_id;
    private String video_url;
    private String likeCount;
    private String commentsCount;
    private String allow_comments;
    private String isLike;
    private String isFavourite;
    private String ID;
    private boolean isWatchList;

    ImageView imgPlayButton;

    private LinearLayout lv_no_videos;
    TextView tv_no_videos;
    TextView tv_start_watching;

    private TextView tvSeasonName;
    private TextView tvPostName;
    private TextView tvLike_Count;
    private TextView tvComments_Count;
    private TextView tvDate;
    private ImageView imglikes;
    private ImageView imgComments;
    private ImageView imgShare;
    private ImageView imgFavourites;
    private Context mContext;
    private View rootView;
    /**
     * The position most recently reported by the adapter callback; -1 until one arrives.
     */
    private int selectedPos = -1;
    private ListView listView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Typeface tfLight;

    YouTubePlayer player;
    private YouTubePlayerView youTubeView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(SessionContext.getInstance().isArabic() ? "ar" : "en")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        mContext = this;
        getSupportActionBar().hide();

        // A missing extra leaves isWatchList false, so the screen shows favourites.
        if (getIntent().hasExtra("isWatchList")) {
            isWatchList = getIntent().getBooleanExtra("isWatchList", false);
        }

        try {
            rootView = findViewById(android.R.id.content);
        } catch (Exception ex) {
        }
        ID = SessionContext.getInstance().getId();
        // A null or empty id shows a snackbar, leaves the screen and returns, so none of the setup
        // below runs.
        if (ID == null || ID.isEmpty()) {
            Utility.ShowSnackBarTop(rootView, getString(R.string.no_data_found), -1, -1);
            onBackPressed();
            return;
        }

        tfLight = Utility.getInstance().getTypefaceLight();

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        listView = (ListView) findViewById(R.id.listView);

        lv_no_videos = (LinearLayout) findViewById(R.id.lv_no_videos);
        tv_no_videos = (TextView) findViewById(R.id.tv_no_videos);
        tv_start_watching = (TextView) findViewById(R.id.tv_start_watching);

        tv_no_videos.setTypeface(tfMedium);
        tv_start_watching.setTypeface(tfMedium);

        tv_start_watching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter passes the position as objects[0]. The cast unboxes an Integer, so any other
        // type there throws ClassCastException.
        favouriteAdapter = new FavouriteAdapter(FavouriteActivity.this, lstposts, new AppInterface() {
            @Override
            public void onCallback(Object... objects) {
                selectedPos = (int) objects[0];
            }
        });
        listView.setAdapter(favouriteAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posting the runnable delays the spinner and the first load until the layout is attached,
        // so setRefreshing(true) is visible.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getFavourites();
            }
        });
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        if (!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvHeader.setTypeface(Utility.getInstance().getTypefaceMedium());
        // The same layout serves both modes; only the header text changes.
        if (isWatchList)
            tvHeader.setText(R.string.history);
        else
            tvHeader.setText(R.string.facourites);
    }

    private void getFavourites() {
        // The connection is checked before any request. If it fails, the spinner is stopped and
        // Utility's no-internet screen is shown instead of a snackbar.
        new CheckNetworkConnection(FavouriteActivity.this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getFavouritesAN();
            }

            @Override
            public void onConnectionFail(String msg) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utility.showNoInternetScreen(FavouriteActivity.this);
            }
        }).execute();
    }

    private void getFavouritesAN() {
        // Set again here because the swipe gesture starts the spinner itself, while the first load
        // turns it on from the posted runnable.
        mSwipeRefreshLayout.setRefreshing(true);
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        Map<String, String> params = new HashMap<>();
        // The watch list asks for items "0" to "30" as strings, while favourites sends only the
        // user id. The key name selects the server operation.
        if (isWatchList)
            params.put("getWatchList", "{\"secKey\":\"YOUR_SEC_KEY\",\"user_id\":\"" + ID + "\",\"from\":\"0\",\"to\":\"30\"}");
        else
            params.put("getFavourites", "{\"secKey\":\"YOUR_SEC_KEY\",\"user_id\":\"" + ID + "\"}");


        connectorTransfer.setRequestBodyMap(params);
        HTTPConnector httpConnector = new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseBody) {
                try {
                    if (statusCode == 200 &&
                            responseBody != null) {

                        JSONObject jsonResponse = new JSONObject(responseBody.toString());
                        // Data is read only when "success" is present and equals 1. The "data"
                        // value is taken as text and parsed by Gson into a List of Posts.
                        if (jsonResponse.has("success") && jsonResponse.getInt("success") == 1) {
                            String json = jsonResponse.getString("data");
                            Gson gson = new Gson();
                            lstposts = gson.fromJson(json, new TypeToken<List<Posts>>() {
                            }.getType());

                            // The adapter gets the new list before the empty check, so the list
                            // and the empty layout match. A JSON null parses to null, which counts
                            // as empty.
                            favouriteAdapter.updateData(lstposts);
                            if (lstposts == null || lstposts.size() == 0) {
                                showNoVideoLayout(true);
                            } else {
                                showNoVideoLayout(false);
                            }
                        } else {
                            // When the server reports failure, the empty layout is shown only if
                            // nothing was loaded earlier; otherwise the old list stays on screen.
                            if (lstposts == null || lstposts.size() == 0) {
                                showNoVideoLayout(true);
                            }
                        }
                    } else {
                        if (lstposts == null || lstposts.size() == 0) {
                            showNoVideoLayout(true);
                        }
                    }
                } catch (Exception ex) {
                    if (lstposts == null || lstposts.size() == 0) {
                        showNoVideoLayout(true);
                    }
                }
                // This line follows the try/catch, so the spinner stops on every onSuccess path,
                // including after a parse exception.
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }

            @Override
            public void onError(int statusCode, String message, String exception) {
                // Only a snackbar is shown; the list and the empty-state layout keep their current
                // state.
                Utility.ShowSnackBarTop(rootView, FavouriteActivity.this.getResources().getString(R.string.no_internet_connection), -1, -1);
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }

            @Override
            public void onProgressUpdate(Object progress) {
            }
        });

        httpConnector.execute();
    }

    private void showNoVideoLayout(boolean show) {
        if (show) {
            lv_no_videos.setVisibility(View.VISIBLE);
        } else {
            lv_no_videos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        getFavourites();
    }
}
