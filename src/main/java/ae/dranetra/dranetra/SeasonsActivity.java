/*
 * Lists the seasons of one category in pages of 30. The first page loads when the screen opens,
 * the next page loads each time the list is scrolled to its last row, and a pull to refresh
 * reloads everything from the start. getColections checks the network, then getColectionsAN posts
 * a JSON request with a from/to window. Each successful page is appended to lstSeasons, re-sorted
 * by the chosen criterion and handed to the adapter. lastIndex and preLast are shared by the
 * scroll listener, the request and onRefresh to keep the window and the load trigger in step. An
 * ActionSheet offers four sort orders that re-sort the rows already loaded.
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

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The two listener interfaces route the pull gesture to onRefresh and taps on the sort sheet's
 * buttons to onOtherButtonClick.
 */
public class SeasonsActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, ActionSheet.ActionSheetListener {
    private Context mContext ;
    /**
     * Sent as serial_id; when it is null or empty, getColectionsAN closes the screen instead of
     * loading.
     */
    private String category_id ;
    String ID ;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    Typeface tfMedium ;
    private Typeface tfLight;
    private View rootView;
    RelativeLayout rvSortView;
    private TextView tvSortItem;
    private ArrayList <SeasonsCollection> lstSeasons = new ArrayList<SeasonsCollection>();
    /**
     * Titles for the sort sheet. A title's position in this array is the index passed back to
     * onOtherButtonClick and then to sortByIndex.
     */
    String arrSortHeader[] = new String[4];
    /**
     * Current sort order, 0 by default; it is reapplied after every page so new rows are merged
     * into that order.
     */
    private int selected_sort_criteria = 0 ;
    SeasonsAdapter seasonsAdapter;
    /**
     * Total row count at which the last page load was started; the scroll listener loads again
     * only when the end is reached at a different count.
     */
    private int preLast;
    /**
     * Start of the next window to request; advanced by 30 as each request is built.
     */
    private int lastIndex = 0 ;



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ar or en from the session flag before onCreate reads any
        // strings or layouts.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale((SessionContext.getInstance().isArabic() ? "ar" : "en"))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        tfLight = Utility.getInstance().getTypefaceLight();
        getSupportActionBar().hide();
        mContext = this;
        tfMedium = Utility.getInstance().getTypefaceMedium();

        // The order must match the index checks in sortByIndex: 0 newest first, 1 oldest first, 2
        // A to Z, 3 Z to A.
        arrSortHeader[0] = this.getResources().getString(R.string.newest_to_oldest);
        arrSortHeader[1] = getString(R.string.oldest_to_newest);
        arrSortHeader[2] = getString(R.string.a_z);
        arrSortHeader[3] = getString(R.string.z_a);

        try {
            rootView = this.findViewById(android.R.id.content);

        } catch (Exception e) {
        }

        ID = SessionContext.getInstance().getId();

        // Without this extra, onBackPressed is requested but onCreate still runs to its end;
        // getColectionsAN then sees the null id and does not post.
        if (getIntent().hasExtra("category_id")) {
            category_id = getIntent().getStringExtra("category_id");// can be an empty string too
        } else {
            onBackPressed();
        }
        String category_name = "";
        if (getIntent().hasExtra("category_name")) {
            category_name = getIntent().getStringExtra("category_name");// can be an empty string too
        }
        ImageView ivBack = findViewById(R.id.imgBack);
        // The back arrow is turned around for the non-Arabic layout only.
        if (!SessionContext.getInstance().isArabic()){
            ivBack.setRotation(180);
        }
        rvSortView = (RelativeLayout)findViewById(R.id.rvSortView);
        tvSortItem = findViewById(R.id.tvSortItem);


        tvSortItem.setTypeface(Utility.getInstance().getTypefaceLight());

        rvSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort options are offered only once rows have loaded.
                if (lstSeasons != null & lstSeasons.size() > 0) {
                    ActionSheet.createBuilder(SeasonsActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle(getResources().getString(R.string.cancel))
                            .setOtherButtonTitles(arrSortHeader)
                            .setCancelableOnTouchOutside(true)
                            .setListener(SeasonsActivity.this).show(tfMedium);


                }
            }
        });

        TextView tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setTypeface(tfMedium);
        // A missing or empty category name falls back to the generic seasons title.
        if (category_name != null && !category_name.isEmpty()) {
            tvHeader.setText(category_name);
        } else {
            tvHeader.setText(R.string.seasons);
        }
        listView = (ListView)findViewById(R.id.listView);
        mSwipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);



        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem equals totalItemCount when the last row is visible. Example: first 25,
                // visible 5, total 30 loads the next page and sets preLast to 30. Further
                // callbacks at 30 do nothing until the list grows, for example to 60, or a pull or
                // a failed page resets preLast.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // Before any rows arrive, the list reports first 0, visible 0 and total 0.
                    // That equals preLast's initial 0, so the empty list does not start a second
                    // load alongside the posted first one.
                    if (preLast != lastItem) {
                        Log.d("Last", "Last");
                        preLast = lastItem;
                        getColections();
                    }
                }
            }
        });

        // Posted so the spinner is switched on after the layout is attached; this runnable also
        // starts the first page load.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getColections();

             }
            }
        );

        if (!SessionContext.getInstance().isArabic()) {
            ivBack.setRotation(180);
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter starts with the initial list instance; later updates arrive through
        // updateData from sortByIndex.
        seasonsAdapter = new SeasonsAdapter(this, lstSeasons);
        listView.setAdapter(seasonsAdapter);


    }

    private void getColections() {
        // getColectionsAN runs only when the check succeeds. A failure stops the spinner and shows
        // a snackbar on rootView, leaving lastIndex unchanged.
        new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getColectionsAN();
            }

            @Override
            public void onConnectionFail(String msg) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
            }
        }).execute();
    }

    private void getColectionsAN() {
        // A missing or empty category id closes the screen rather than sending a request without
        // serial_id.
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

        Map<String, Object> map = new HashMap<>();
        if (ID != null && ID.length() > 0) {

            // Worked window: lastIndex 0 sends from 0 to 30, and lastIndex 30 sends from 30 to 60.
            // Both bounds are sent as quoted strings.
            map.put("getSeasons", "{\"secKey\":\"YOUR_SEC_KEY\",\"serial_id\":\"" + category_id + "\",\"user_id\":\"" + ID + "\",\"from\":\""+lastIndex+"\",\"to\":\""+(lastIndex+30)+"\"}");
        } else {

            map.put("getSeasons", "{\"secKey\":\"YOUR_SEC_KEY\",\"serial_id\":\"" + category_id + "\",\"from\":\""+lastIndex+"\",\"to\":\""+(lastIndex+30)+"\"}");
        }
        connectorTransfer.setRequestBodyMap(map);
        // Advanced before the reply arrives, so a second load started while this one is pending
        // asks for the following window.
        lastIndex =lastIndex+30;
        HTTPConnector connector = new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int responseCode, Object responseData) {
                try {

                    if (responseCode == 200 && responseData != null) {

                        JSONObject jsonObject = new JSONObject(responseData.toString());
                        if (jsonObject.has("success") && jsonObject.getInt("success") == 1) {

                            String data = jsonObject.getString("data");
                            // Each page is parsed into its own list and appended, so rows from
                            // earlier pages stay in lstSeasons.
                            ArrayList<SeasonsCollection> list = (ArrayList<SeasonsCollection>) new Gson().fromJson(data, new TypeToken<List<SeasonsCollection>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                lstSeasons.addAll(list);
                            }

                            // The no-data toast appears only while nothing at all has loaded; an
                            // empty later page passes silently.
                            if (lstSeasons == null || lstSeasons.size() == 0) {
                                Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();

                            } else {

                                // Re-sorting the whole list places the new rows among the old ones
                                // in the current order, and sortByIndex then pushes the result to
                                // the adapter.
                                sortByIndex(selected_sort_criteria);
                             }
                        } else if(lstSeasons == null || lstSeasons.size() == 0 ){

                            Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        }
                    } else if (lstSeasons == null || lstSeasons.size() == 0 ){

                        Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    // A parse failure shows the no-data toast but leaves lastIndex advanced, so
                    // the next scroll asks for the following window.
                    Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                }
                // Reached on every path through onSuccess, including the caught exception.
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }


            @Override
            public void onError(int responseCode, String responseData, String msg) {
                Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                // The failed page is asked for again at the next scroll to the end
                lastIndex = lastIndex - 30;
                preLast = 0;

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
            // Any exception from the adapter is only printed, so a failed update does not close
            // the screen.
            seasonsAdapter.updateData(lstSeasons);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onRefresh() {
        // Paging restarts at the first window, and preLast is cleared so reaching the end can
        // trigger again at any row count.
        lastIndex = 0 ;
        preLast = 0;
        if (lstSeasons != null ){
            lstSeasons.clear();
        }
        // The fresh list reaches the adapter only through sortByIndex once the first page returns.
        lstSeasons = new ArrayList<>();
        getColections();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Remembers the choice so later pages are sorted the same way, shows its title on the sort
        // bar, then re-sorts the rows already loaded.
        selected_sort_criteria = index;
        tvSortItem.setText(arrSortHeader[index]);
        sortByIndex(index);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }



    private void sortByIndex(int index) {
        // An empty list returns here, before the adapter update.
        if (lstSeasons == null || lstSeasons.size() <= 0) return;

        // A single Arabic collator orders names in both languages; it is created once per sort and
        // shared by every comparison.
        final Collator arabicCollator  = Collator.getInstance(new Locale("ar"));

        if (index == 0) {
            Collections.sort(lstSeasons, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String x1 = ((SeasonsCollection) o1).getLast_modified_date();
                    String x2 = ((SeasonsCollection) o2).getLast_modified_date();
                    // Dates are compared as text, newest first because the arguments are swapped.
                    // The order is chronological only when every date string has the same
                    // fixed-width layout with the largest unit first.
                    return x2.compareTo(x1);
                }
            });
        } else if (index == 1) {
            Collections.sort(lstSeasons, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String x1 = ((SeasonsCollection) o1).getLast_modified_date();
                    String x2 = ((SeasonsCollection) o2).getLast_modified_date();
                    // The same text comparison in argument order gives oldest first.
                    return x1.compareTo(x2);
                }
            });
        } else if (index == 2) {
            Collections.sort(lstSeasons, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String x1 = "";
                    String x2 = "";
                    try {
                        // Arabic sessions sort by getSerial_name and others by getSerial_name_en;
                        // the language flag is read again on every comparison.
                        if (SessionContext.getInstance().isArabic()) {
                            x1 = ((SeasonsCollection) o1).getPosts().getSerial_name();
                            x2 = ((SeasonsCollection) o2).getPosts().getSerial_name();
                        } else {
                            x1 = ((SeasonsCollection) o1).getPosts().getSerial_name_en();
                            x2 = ((SeasonsCollection) o2).getPosts().getSerial_name_en();
                        }
                            return arabicCollator.compare(x1, x2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
        } else if (index == 3) {
            Collections.sort(lstSeasons, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String x1 = "";
                    String x2 = "";
                    try {
                        if (SessionContext.getInstance().isArabic()) {
                            x1 = ((SeasonsCollection) o1).getPosts().getSerial_name();
                            x2 = ((SeasonsCollection) o2).getPosts().getSerial_name();
                        } else {
                            x1 = ((SeasonsCollection) o1).getPosts().getSerial_name_en();
                            x2 = ((SeasonsCollection) o2).getPosts().getSerial_name_en();
                        }
                        // The same name choice as case 2 with the arguments swapped, giving Z to
                        // A.
                        return arabicCollator.compare(x2, x1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
        }
        // Reached for every index, so an index outside 0 to 3 still refreshes the adapter with the
        // list in its current order.
        loadCollectionWidgets();
    }

}
