/*
 * Runs a free-text search for seasons. Submitting the SearchView stores the query, and getSeasons
 * lets it through to getSeasonsAN only after a network check. getSeasonsAN posts one form field
 * that holds a JSON request, and a successful non-empty reply is parsed into SeasonsCollection
 * items and handed to the adapter. A pull on the swipe layout repeats the last submitted query
 * along the same path. The locale is fixed in attachBaseContext, and the SearchView's inner text
 * and icons are styled once in onCreate.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.adapter.SeasonsAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.model.SeasonsCollection;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe layout's pull gesture reaches onRefresh, which reruns
 * the stored query.
 */
public class SearchActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    SearchView search_view;
    TextView tvCancel;
    Typeface tf;


    private Context mContext ;
    /**
     * search holds the last submitted query and is reused by onRefresh. ID is the session user id,
     * read once in onCreate; when it is empty, the request leaves out user_id.
     */
    String search, ID ;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    /**
     * Starts empty and is given to the adapter at creation. getSeasonsAN later replaces this field
     * with a freshly parsed list rather than filling this one.
     */
    private ArrayList<SeasonsCollection> lstSeasons = new ArrayList<SeasonsCollection>();
    SeasonsAdapter seasonsAdapter;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with a locale chosen from the session's Arabic flag, ar or en. It
        // has to happen here, because attachBaseContext runs before onCreate inflates the layout
        // and reads strings.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale((SessionContext.getInstance().isArabic() ? "ar" : "en"))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the fade pair to the transition into this screen; onPause applies it again for
        // the transition out.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_search);


        getSupportActionBar().hide();
        mContext = this;
        try {
            // The content root is kept as the anchor for the no-connection snackbar shown from
            // getSeasons.
            rootView = this.findViewById(android.R.id.content);

        } catch (Exception e) {
        }

        ID = SessionContext.getInstance().getId();

        search_view = findViewById(R.id.search);
        tvCancel = findViewById(R.id.tvCancel);


        // Together these keep the field expanded, so the text box is open as soon as the screen
        // appears instead of after a tap on the search icon.
        search_view.setIconified(false);
        search_view.setIconifiedByDefault(false);

        // search_src_text is the id of the SearchView's own input field, so its hint and typed
        // text can be recoloured here.
        SearchView.SearchAutoComplete searchAutoComplete=(SearchView.SearchAutoComplete)search_view.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.white));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.white));


        ImageView icon = (ImageView)search_view.findViewById(R.id.search_mag_icon);
        icon.setColorFilter(ContextCompat.getColor(mContext,R.color.white), PorterDuff.Mode.MULTIPLY);
        ImageView closeIcon = (ImageView)search_view.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(ContextCompat.getColor(mContext,R.color.white), PorterDuff.Mode.MULTIPLY);

        TextView searchText = (TextView) search_view.findViewById(R.id.search_src_text);
        // getDimensionPixelSize has already converted the dimension to pixels, so the size is
        // applied as raw pixels to avoid scaling it a second time.
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_small));


        listView = (ListView) findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        mSwipeRefreshLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                     }
                                 }
        );


        tf = Utility.getInstance().getTypefaceLight();
        tvCancel.setTypeface(tf);
        searchText.setTypeface(tf);

        // The adapter is created once with the empty list; later results reach it only through
        // updateData.
        seasonsAdapter = new SeasonsAdapter(this, lstSeasons);
        listView.setAdapter(seasonsAdapter);


        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                               @Override
                                               public boolean onQueryTextSubmit(String query) {

                                                   // The query is stored before the call so that later
                                                   // pulls to refresh send the same text. Returning
                                                   // false leaves the SearchView's own submit handling
                                                   // in place.
                                                   search = query;
                                                   getSeasons();


                                                   return false;
                                               }

                                               @Override
                                               public boolean onQueryTextChange(String newText) {

                                                   // Typing alone sends nothing; a request is made only
                                                   // on submit.
                                                   return true;
                                               }
                                           }
        );


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
    }


    private void getSeasons() {
        // getSeasonsAN is reached only from the success callback. On failure the spinner is
        // stopped and a snackbar is anchored to rootView.
        new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getSeasonsAN();
            }

            @Override
            public void onConnectionFail(String msg) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
            }
        }).execute();
    }

    private void getSeasonsAN() {
        // An absent or empty query closes the screen instead of posting. This is also what happens
        // when the user pulls to refresh before submitting anything.
        if (search == null || search.isEmpty()) {
            onBackPressed();
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Visible");
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        Map<String, Object> map = new HashMap<>();
        // the search text is escaped so quotes typed by the user keep the JSON valid
        if (ID != null && ID.length() > 0) {

            // Example: query abc with user id 7 sends a getSeasons value whose JSON carries search
            // "abc" and user_id "7" after the key.
            map.put("getSeasons", "{\"secKey\":\"YOUR_SEC_KEY\",\"search\":" + JSONObject.quote(search) + ",\"user_id\":\"" + ID + "\"}");
        } else {

            // Without a user id, only the key and the query are sent.
            map.put("getSeasons", "{\"secKey\":\"YOUR_SEC_KEY\",\"search\":" + JSONObject.quote(search) + "}");
        }
        connectorTransfer.setRequestBodyMap(map);
        HTTPConnector connector = new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int responseCode, Object responseData) {
                try {

                    // Any reply other than HTTP 200 with a body, success equal to 1 and a
                    // non-empty data array ends in the same no-data toast, and so do parse errors
                    // caught below.
                    if (responseCode == 200 && responseData != null) {

                        JSONObject jsonObject = new JSONObject(responseData.toString());
                        if (jsonObject.has("success") && jsonObject.getInt("success") == 1) {

                            String data = jsonObject.getString("data");
                            // Gson builds a new list from the data string; for a List type it
                            // produces an ArrayList, which is what the cast needs.
                            lstSeasons = (ArrayList<SeasonsCollection>) new Gson().fromJson(data, new TypeToken<List<SeasonsCollection>>() {
                            }.getType());

                            if (lstSeasons == null || lstSeasons.size() == 0) {
                                Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();

                            } else {
                                // Only a non-empty result is pushed to the adapter, so a search
                                // with no hits does not hand it a new list.
                                loadCollectionWidgets();
                            }
                        } else {

                            Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                }
                // Runs after every branch, including the caught exception, so the spinner stops
                // whatever the reply was.
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }


            @Override
            public void onError(int responseCode, String responseData, String msg) {
                // Every transport failure is reported as a lost connection, whatever the response
                // code.
                Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();

                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");


            }
            @Override
            public void onProgressUpdate(Object object) {

            }
        });
        connector.execute();
    }


    private void loadCollectionWidgets() {
        try {
            // Passes the newly parsed list to the adapter; any exception from the adapter is only
            // printed, so the screen stays open.
            seasonsAdapter.updateData(lstSeasons);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onRefresh() {

        // A pull repeats the last submitted query through the network check.
        getSeasons();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
