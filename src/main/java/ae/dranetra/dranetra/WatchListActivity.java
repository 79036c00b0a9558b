/*
 * Shows the seasons of one category in a pull-to-refresh list. The category id arrives as an
 * intent extra; getColections posts it to the API, turns the "data" array of a successful reply
 * into SeasonsCollection objects with Gson and hands them to the adapter through
 * loadCollectionWidgets. The first load starts from a runnable posted in onCreate, and each swipe
 * gesture repeats it through onRefresh. The screen locale and the direction of the back arrow
 * follow the stored language flag.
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
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class WatchListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private Typeface tfLight;
    private ListView listView;

    SeasonsAdapter seasonsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String category_id;

    /**
     * Backing list for the adapter; each successful response replaces it with a new list, which is
     * then pushed to the adapter through updateData.
     */
    private ArrayList<SeasonsCollection> lstSeasons = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in an Arabic or English locale before any resource is loaded, so
        // strings and layouts come from the matching resources.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(SessionContext.getInstance().isArabic() ? "ar" : "en")));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        tfLight = Utility.getInstance().getTypefaceLight();
        getSupportActionBar().hide();
        mContext = this;


        // Without a category id the activity is asked to close, but onCreate keeps running;
        // getColections checks the id again so no request is sent without one.
        if (getIntent().hasExtra("category_id"))
        {

            this.category_id =  getIntent().getStringExtra("category_id");
        } else
        {
            onBackPressed();
        }

        String category_name = "";
        if (getIntent().hasExtra("category_name"))
        {
            category_name =  getIntent().getStringExtra("category_name");
        }


        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // Outside the Arabic locale the arrow image is turned 180 degrees so it points the other
        // way.
        if (!SessionContext.getInstance().isArabic())
        {
            imgBack.setRotation(180);
        }

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setTypeface(Utility.getInstance().getTypefaceMedium());
        // Falls back to the generic seasons title when the category name is missing or empty.
        if (category_name != null && !category_name.isEmpty()) {
            tvHeader.setText(category_name);
        } else {
            tvHeader.setText(R.string.seasons);
        }

        listView =  (ListView) findViewById(R.id.listView);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posting defers the first load until the view is attached and onCreate has returned, so
        // the spinner can show and seasonsAdapter, built further down, already exists by then.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getColections();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });





        seasonsAdapter = new SeasonsAdapter(this, lstSeasons);
        listView.setAdapter(seasonsAdapter);
    }

    private void getColections() {
        if (category_id == null || category_id.isEmpty()) {
            onBackPressed();
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Visible");
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> requestParams = new HashMap<String, String>();

        // The body is a JSON string built by concatenation and sent as the value of the form field
        // "getSeasons"; the id is inserted unescaped, so it must not contain quotes.
        String requestData = "{\"secKey\":\"YOUR_SEC_KEY\",\"serial_id\":\"" +  category_id + "\"}";

        requestParams.put("getSeasons", requestData);
        connectorTransfer.setRequestBodyMap(requestParams);
        new HTTPConnector(this.mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object httpResponse) {
                try {
                    // Only HTTP 200 with a "success" field equal to 1 changes the list; every
                    // other outcome keeps the current rows and shows the no-data message.
                    if (statusCode == 200) {
                        if (httpResponse != null) {
                            JSONObject jsonObj = new JSONObject(httpResponse.toString());
                            if (jsonObj.has("success") && jsonObj.getInt("success") == 1) {
                                String seasonsJson = jsonObj.getString("data");
                                Gson gson = new Gson();
                                // Gson builds an ArrayList for a List type, so the cast holds; a
                                // "data" value of "[{...},{...}]" gives two entries.
                                lstSeasons = (ArrayList<SeasonsCollection>) gson.fromJson(seasonsJson, new TypeToken<List<SeasonsCollection>>() {}.getType());
                                // An empty answer empties the list too
                                loadCollectionWidgets();
                                if (lstSeasons == null || lstSeasons.size() == 0) {
                                    Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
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
                // Runs after every branch, including the catch, so the spinner stops once any
                // response has been handled.
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }

            @Override
            public void onProgressUpdate(Object progress) {

            }

            @Override
            public void onError(int errorCode, String errorMessage, String strActualMessage) {
                Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }
        }).execute();
    }

    /**
     * Any exception from the adapter update is printed and not rethrown, so it never reaches the
     * response callback.
     */
    private void loadCollectionWidgets() {
        try {
            seasonsAdapter.updateData(lstSeasons);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        getColections();
    }
}
