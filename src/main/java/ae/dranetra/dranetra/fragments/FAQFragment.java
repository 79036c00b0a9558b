/*
 * Shows the FAQ entries in an expandable list and fetches them once each time the view is created.
 * onViewCreated binds the adapter to the empty lstFaq, then getFaqs checks connectivity and either
 * shows the no-internet screen or calls getFaqsAN. getFaqsAN shows the progress bar, posts a
 * getFaq request, and on a success 1 reply parses the data array with Gson and passes it to the
 * adapter. Other outcomes show a snackbar, and both HTTP callbacks finish by hiding the progress
 * bar.
 */
package ae.dranetra.dranetra.fragments;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.adapter.FAQExpandableListAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.model.FaqModel;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Utility;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FAQFragment extends AppFragment {
    
    ExpandableListView expListView;
    ProgressBar progress_bar;
    FAQExpandableListAdapter faqExpandableListAdapter;

    /**
     * Starts empty and is given to the adapter at creation; a successful load replaces it with the
     * parsed list.
     */
    ArrayList<FaqModel> lstFaq = new ArrayList<>();

    public FAQFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expListView = view.findViewById(R.id.expListView);
        progress_bar = view.findViewById(R.id.progress_bar);

        faqExpandableListAdapter = new FAQExpandableListAdapter(mActivity, lstFaq);
        expListView.setAdapter(faqExpandableListAdapter);
        // The only trigger for loading; this screen has no refresh gesture.
        getFaqs();
    }

    private void getFaqs() {
        new CheckNetworkConnection(mActivity, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getFaqsAN();
            }

            @Override
            public void onConnectionFail(String msg) {
                Utility.showNoInternetScreen(mActivity);
            }
        }).execute();
    }

    private void getFaqsAN() {
        progress_bar.setVisibility(View.VISIBLE);

        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);

        Map<String, String> postParam = new HashMap<>();
        // The request body carries only the key, under the getFaq parameter.
        postParam.put("getFaq", "{\"secKey\":\"YOUR_SEC_KEY\"}");
        connectorTransfer.setRequestBodyMap(postParam);

        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onProgressUpdate(Object param) {

            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                try {
                    if (statusCode == 200 && object != null) {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        // When success is not 1 or the status is not 200, the no-data snackbar
                        // appears only while lstFaq is still null or empty, so a list that already
                        // holds entries suppresses the message.
                        if (jsonObject.has("success") && jsonObject.getInt("success") == 1) {
                            String faqs = jsonObject.getString("data");
                            lstFaq = new Gson().fromJson(faqs, new TypeToken<List<FaqModel>>() {
                            }.getType());

                            // Gson returns null for a JSON null data value; that case and an empty
                            // array both show no-data instead of updating the adapter.
                            if (lstFaq != null && lstFaq.size() != 0) {
                                faqExpandableListAdapter.updateData(lstFaq);
                            } else
                                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                        } else if (lstFaq == null || lstFaq.size() == 0) {
                            Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                        }
                    } else if (lstFaq == null || lstFaq.size() == 0) {
                        Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                    }
                } catch (Exception e) {
                    if (lstFaq == null || lstFaq.size() == 0) {
                        Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_data_found), -1, -1);
                    }
                }

                // Placed after the try and catch, so the bar is hidden whether or not the reply
                // parsed.
                progress_bar.setVisibility(View.GONE);

                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");

            }

            @Override
            public void onError(int statusCode, String content, String description) {

                // An HTTP-level error is always reported as no internet, whatever lstFaq holds.
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);

                progress_bar.setVisibility(View.GONE);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");
            }
        }).execute();

    }

}
