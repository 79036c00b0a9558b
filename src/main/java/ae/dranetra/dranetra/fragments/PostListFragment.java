/*
 * Loads the episode list of one season from the API and shows it in a pull-to-refresh ListView. On
 * first layout and on each swipe, getPosts checks connectivity and then getPostsACheck posts a
 * form request, parses the JSON reply with Gson and hands the list to PostsAdapter. The season and
 * user ids are shared state: setSesonAndUser must run before the view is created for the first
 * load to fetch anything, and updateSeasonId switches season later and reports the outcome through
 * a callback. Tapping a post restarts the hosting activity with that post's fields as extras.
 */
package ae.dranetra.dranetra.fragments;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.PostDetailActivity;
import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.adapter.PostsAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.Posts;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostListFragment extends AppFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts empty and is given to the adapter once; each successful fetch replaces this reference
     * with Gson's new list and passes it on through updateData.
     */
    ArrayList<Posts> lstposts = new ArrayList<>();
    PostsAdapter postsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private String season_id, ID;
    /**
     * Called only for fetches started by updateSeasonId: with (1, first post) when episodes
     * arrive, or (0) on an empty list, a failed reply, an error or an exception.
     */
    AppInterface appInterface_seasonList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        listView = view.findViewById(R.id.listView);
        postsAdapter = new PostsAdapter(mActivity, lstposts, new AppInterface() {
            @Override
            public void onCallback(Object... params) {
                // The adapter may call back after the fragment has lost its activity, and the
                // steps below need one.
                if (mActivity == null)
                    return;
                Posts posts = (Posts) params[0];
                // Restart the hosting activity with the selected post
                Intent intent = mActivity.getIntent();
                intent.putExtra("season_id", posts.getSeason_id());
                intent.putExtra("seaon_name", posts.getSeason_name());
                intent.putExtra("seaon_name_en", posts.getSeason_name_en());
                intent.putExtra("serial_name", posts.getSerial_name());
                intent.putExtra("serial_name_en", posts.getSerial_name_en());
                intent.putExtra("image_url", posts.getImage_url());
                intent.putExtra("video_id", posts.getVideoId());
                intent.putExtra("video_url", posts.getVideos());
                intent.putExtra("post_id", posts.getPost_id());
                intent.putExtra("is_premium", posts.getIs_premium());
                intent.putExtra("post_title", posts.getPost_title());
                intent.putExtra("post_title_en", posts.getPost_title_en());
                intent.putExtra("post_date", posts.getPost_date());
                intent.putExtra("isFavourite", posts.getIsFavourite());
                intent.putExtra("isLike", posts.getIsLike());
                intent.putExtra("likeCount", posts.getLikeCount());
                intent.putExtra("commentsCount", posts.getCommentsCount());
                intent.putExtra("allow_comments", posts.getAllow_comments());
                intent.putExtra("source", posts.getSource());
                intent.putExtra("thump_image", posts.getThump_image());

                // Finishing, then starting the same intent with both transitions set to 0,
                // rebuilds the screen for the new post without any visible animation.
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
                startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
            }
        });
        listView.setAdapter(postsAdapter);
        // Posting to the layout's queue shows the spinner after the view is laid out, before the
        // first load starts.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getPosts();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Swipe refresh takes the same path as the first load; it passes season_update as false,
        // so the season callback is never called from here.
        getPosts();
    }

    private void getPosts() {

        new CheckNetworkConnection(mActivity, new CheckNetworkConnection.OnConnectionCallback() {

            @Override
            public void onConnectionSuccess() {
                getPostsACheck(false);
            }

            @Override
            public void onConnectionFail(String msg) {
                // When the check fails, no request is made: the spinner stops and the no-internet
                // screen is shown instead.
                mSwipeRefreshLayout.setRefreshing(false);
                Utility.showNoInternetScreen(mActivity);
            }
        }).execute();

    }

    private void getPostsACheck(final boolean season_update) {
        // Without a season id there is nothing to ask for, so the spinner is stopped and no
        // request or callback happens.
        if (season_id == null || season_id.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        mSwipeRefreshLayout.setRefreshing(true);
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        // The form field getEpisods carries a JSON string; user_id is added only when ID is
        // non-empty, e.g. season "12" with an empty ID sends just secKey and season_id.
        Map<String, String> map = new HashMap<>();
        if (ID != null && ID.length() > 0)
            map.put("getEpisods", "{\"secKey\":\"YOUR_SEC_KEY\",\"season_id\":\"" + season_id + "\",\"user_id\":\"" + ID + "\"}");
        else
            map.put("getEpisods", "{\"secKey\":\"YOUR_SEC_KEY\",\"season_id\":\"" + season_id + "\"}");
        connectorTransfer.setRequestBodyMap(map);


        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                try {
                    // Success needs status 200, a non-null body and "success" equal to 1; only
                    // then is the "data" value parsed as a list of Posts.
                    if (statusCode == 200 && response != null) {
                        JSONObject object = new JSONObject(response.toString());
                        if (object.has("success") && object.getInt("success") == 1) {
                            String data = object.getString("data");
                            lstposts = new Gson().fromJson(data, new TypeToken<List<Posts>>() {
                            }.getType());
                            if (lstposts != null && lstposts.size() != 0) {
                                // A PostDetailActivity host is also told about the new list so it
                                // can update its count.
                                if (mActivity instanceof PostDetailActivity) {
                                    ((PostDetailActivity) mActivity).updateCurrentPostCount(lstposts);
                                }
                                postsAdapter.updateData(lstposts);
                                if (appInterface_seasonList != null && season_update)
                                    appInterface_seasonList.onCallback(1,lstposts.get(0));
                            } else {
                                // An empty list leaves the adapter showing the previous posts and
                                // only shows the no-data message.
                                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                                if (appInterface_seasonList != null && season_update)
                                    appInterface_seasonList.onCallback(0);
                            }


                        } else {
                            Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                            if (appInterface_seasonList != null && season_update)
                                appInterface_seasonList.onCallback(0);
                        }
                    } else {
                        Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                        if (appInterface_seasonList != null && season_update)
                            appInterface_seasonList.onCallback(0);
                    }
                } catch (Exception ex) {
                    Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
                    if (appInterface_seasonList != null && season_update)
                        appInterface_seasonList.onCallback(0);
                }
                // Placed after the try/catch so the spinner stops on every success-callback path,
                // including the exception branch.
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }

            @Override
            public void onError(int statusCode, String statusMessage, String fullResponse) {
                // A transport error gets the same message, spinner stop and failure callback as an
                // exception.
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
                if (appInterface_seasonList != null && season_update)
                    appInterface_seasonList.onCallback(0);
            }

            @Override
            public void onProgressUpdate(Object objProgress) {

            }
        }).execute();
    }


    /**
     * Sets the ids without fetching; the load already scheduled in onViewCreated reads them, so
     * they must be set before the view is created.
     */
    public void setSesonAndUser(String season_id, String ID) {
        this.season_id = season_id;
        this.ID = ID;
    }

    public void updateSeasonId(String season_id, AppInterface appInterface_seasonList) {

        // The callback is stored even when the new season id is empty; the method then returns
        // without a request, so the callback is not called and the old season id is kept.
        this.appInterface_seasonList = appInterface_seasonList;
        if (season_id == null || season_id.isEmpty())
            return;
        this.season_id = season_id;
        // season_update true makes the result go to appInterface_seasonList as well as the list.
        getPostsACheck(true);
    }


}
