/*
 * Shows the comments for one post in a pull-to-refresh list and loads them from the API. When the
 * view is created, the list is bound to an adapter over lstComments, and a first load is posted
 * onto the refresh layout; that load turns on the spinner and sets the drawn flag before it calls
 * getComments. getComments checks connectivity first, then getCommentsAN sends a getComments
 * request. A reply with success 1 is parsed by Gson into the list, which is then pushed into the
 * adapter. setPostId must be called before a load runs, or each load only stops the spinner;
 * addCommentsAN posts a new comment and reloads the list when the server reports success.
 */
package ae.dranetra.dranetra.fragments;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.adapter.CommentsAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.model.Comments;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Utility;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentFragment extends AppFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only when the first posted load runs; until then onRefresh ignores swipes.
     */
    boolean isFragmentDrawn;
    CommentsAdapter commentsAdapter;
    private String post_id;
    private View rootView;
    private Typeface tfLight;
    /**
     * Starts empty and is handed to the adapter when the view is created; getCommentsAN later
     * replaces this reference with the parsed list and passes it on through updateData.
     */
    private ArrayList<Comments> lstComments =new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onViewCreated(View rootView,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        tfLight = Utility.getInstance().getTypefaceLight();
        try {
            // Stored so the snackbars shown from the network callbacks have a view to attach to.
            this.rootView = rootView;
        }catch (Exception e){}

        listView =rootView.findViewById(R.id.listView);

        mSwipeRefreshLayout =  rootView.findViewById(R.id.swipe_container);
        this.mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources( R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // post queues the runnable for a later pass of the UI thread, so the adapter below is
        // already set when the first load starts and the spinner is shown on a laid-out view.
        this.mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                isFragmentDrawn=true;
                getComments();
            }
        });


        commentsAdapter =new CommentsAdapter(mActivity,lstComments );
        listView.setAdapter(commentsAdapter);

    }


    /**
     * Builds the JSON body by string concatenation. The post, user and device ids go in raw, but
     * the comment text goes through JSONObject.quote, which adds the outer quotes and escapes
     * inner ones, so He said "hi" becomes "He said \"hi\"" and the body stays valid JSON.
     */
    private void addCommentsAN(String txtComment , String userId,String postId) {
        String device_id= SessionContext.getInstance().getDeviceId();
        mSwipeRefreshLayout.setRefreshing(true);
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> postParam = new HashMap<>();
        postParam.put("addComments", "{\"secKey\":\"YOUR_SEC_KEY\",\"post_id\":\"" + postId + "\",\"user_id\":\"" + userId + "\",\"device_id\":\"" + device_id + "\",\"comments\":" + JSONObject.quote(txtComment) + "}");

        connectorTransfer.setRequestBodyMap(postParam);

        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onProgressUpdate(Object param) {

            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                try {
                    // With success 1 the list is reloaded from the server; with success 0 the
                    // server's message text is shown.
                    if (statusCode == 200 && object != null) {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        if(jsonObject.has("success") && jsonObject.getInt("success")==1)
                        {
                            getCommentsAN();

                        }
                        else if(jsonObject.has("success") && jsonObject.getInt("success")==0)
                        {
                            Utility.ShowSnackBarTop(rootView,jsonObject.getString("message"),-1,-1);
                            return;
                        }
                    } else
                        Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any exception here, including a malformed reply body, is reported with the
                    // no-internet message.
                    Utility.ShowSnackBarTop(rootView,getResources().getString(R.string.no_internet_connection),-1,-1);
                }

                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(int statusCode, String content, String description) {

                Utility.ShowSnackBarTop(rootView,getResources().getString(R.string.no_internet_connection),-1,-1);
                mSwipeRefreshLayout.setRefreshing(false);


            }
        }).execute();

    }


    /**
     * Public load entry used by the first load and by swipes; when there is no connection it shows
     * the no-internet snackbar and stops the spinner.
     */
    public void getComments()
    {
        new CheckNetworkConnection(mActivity, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getCommentsAN();
            }
            @Override
            public void onConnectionFail(String msg) {

                Utility.ShowSnackBarTop(rootView,getResources().getString(R.string.no_internet_connection),-1,-1);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).execute();
    }


    private void getCommentsAN() {

        // Without a post id no request is sent, and the spinner that the caller turned on is
        // turned off.
        if(post_id==null || post_id.isEmpty())
        {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        Log.d("mSwipeRefreshLayout","mSwipeRefreshLayout Visible");

        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> postParam = new HashMap<>();
        // Only the key and the post id are sent, and the post id is inserted unescaped into the
        // JSON text.
        postParam.put("getComments", "{\"secKey\":\"YOUR_SEC_KEY\",\"post_id\":\"" + post_id + "\"}");

        connectorTransfer.setRequestBodyMap(postParam);

        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onProgressUpdate(Object param) {

            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                if (statusCode == 200 && object != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        // Any other success value, a missing data field or a parse error leaves
                        // the list as it was and only stops the spinner. An empty data array
                        // replaces the field but skips the adapter update, so rows already on
                        // screen stay.
                        if(jsonObject.has("success") && jsonObject.getInt("success")==1)
                        {
                            String comments=jsonObject.getString("data");
                            // The TypeToken carries the List<Comments> element type to Gson, whose
                            // default List implementation is ArrayList, which is what this field
                            // expects.
                            lstComments = new Gson().fromJson(comments,new TypeToken<List<Comments>>(){}.getType());

                            if (lstComments != null && lstComments.size() != 0) {
                                loadCollectionWidgets();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(int statusCode, String content, String description) {

                mSwipeRefreshLayout.setRefreshing(false);


            }
        }).execute();

    }



    /**
     * Exceptions from the adapter update are printed instead of being passed up, so a failed
     * update does not escape the HTTP callback.
     */
    private void loadCollectionWidgets() {
        try {
            commentsAdapter.updateData(lstComments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swipes that arrive before the first posted load has run do nothing.
     */
    @Override
    public void onRefresh() {

        if (isFragmentDrawn) {
            getComments();
        }
    }


    /**
     * The stored id is read each time getCommentsAN builds a request, so it must be set before the
     * view's first load runs.
     */
    public void setPostId(String post_id) {
        this.post_id=post_id;
    }
}
