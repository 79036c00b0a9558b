/*
 * Shows the TV guide in a ListView backed by GuideAdapter. onCreate checks the network through
 * getTvGuide, and only on success does getTvGuideAN post a getTvGuide form field to
 * Constants.API_URL. A valid answer is parsed with Gson into lstGuide, the same list object the
 * adapter draws, and the adapter is then told to redraw. A tap on a row comes back through the
 * AppInterface callback as a position and opens AlertViewActivity with the programme's title and
 * description in the session language.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.adapter.GuideAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.TvGuide;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the TV guide (getTvGuide) with each programme's start and end time; tapping a programme
 * shows its description in AlertViewActivity's one-button alert.
 */
public class TVGuideActivity extends AppActivity {

    /**
     * The adapter holds this same list object, so it is refilled in place and never replaced.
     */
    private ArrayList<TvGuide> lstGuide = new ArrayList<>();
    private GuideAdapter guideAdapter;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide);
        getSupportActionBar().hide();

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setTypeface(tfMedium);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        if (!SessionContext.getInstance().isArabic())
            imgBack.setRotation(180);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter reports a tapped row by its position
        guideAdapter = new GuideAdapter(this, lstGuide, new AppInterface() {
            @Override
            public void onCallback(Object... values) {
                // The first callback value is the row position, used as an index into the same
                // list the adapter draws.
                showDescription(lstGuide.get((Integer) values[0]));
            }
        });
        listView.setAdapter(guideAdapter);

        getTvGuide();
    }

    /**
     * Falls back per field. In an Arabic session with an empty Arabic title and an English title
     * of "News", the alert shows "News"; the description is chosen the same way on its own.
     */
    private void showDescription(TvGuide programme) {
        // The session language first, the other one when it is empty, as the adapter does for the title
        boolean arabic = SessionContext.getInstance().isArabic();
        String title = arabic ? programme.getTitle() : programme.getTitle_en();
        if (title == null || title.isEmpty())
            title = arabic ? programme.getTitle_en() : programme.getTitle();
        String description = arabic ? programme.getDescription() : programme.getDescription_en();
        if (description == null || description.isEmpty())
            description = arabic ? programme.getDescription_en() : programme.getDescription();

        Intent intent = new Intent(this, AlertViewActivity.class);
        intent.putExtra("custom_alert", true);
        // A description that is null in both languages is shown as nothing after the blank line,
        // so the alert holds only the title.
        intent.putExtra("custom_message", title + "\n\n" + (description == null ? "" : description));
        startActivity(intent);
    }

    /**
     * A failed connection check opens the no-internet screen instead of a snackbar, because
     * without the guide this screen has nothing to show.
     */
    private void getTvGuide() {
        new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getTvGuideAN();
            }

            @Override
            public void onConnectionFail(String msg) {
                Utility.showNoInternetScreen(TVGuideActivity.this);
            }
        }).execute();
    }

    private void getTvGuideAN() {
        // The spinner is hidden again at the end of both callbacks.
        pbLoading.setVisibility(View.VISIBLE);
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> params = new HashMap<>();
        params.put("getTvGuide", "{\"secKey\":\"YOUR_SEC_KEY\"}");
        connectorTransfer.setRequestBodyMap(params);

        new HTTPConnector(this, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseBody) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseBody.toString());
                    List<TvGuide> guide = null;
                    // Both HTTP 200 and success 1 are required; otherwise guide stays null and the
                    // no-data message is shown.
                    if (statusCode == 200 && jsonResponse.optInt("success") == 1) {
                        // getString returns the data array as JSON text, and Gson turns it into
                        // TvGuide objects using the generic list type from the TypeToken.
                        guide = new Gson().fromJson(jsonResponse.getString("data"), new TypeToken<List<TvGuide>>() {
                        }.getType());
                    }
                    // An empty or failed answer leaves the list that is already shown as it is.
                    if (guide == null || guide.isEmpty()) {
                        Utility.ShowSnackBarTop(rootView, getString(R.string.no_data_found), -1, -1);
                    } else {
                        // Cleared and refilled in place so the adapter's reference stays valid,
                        // then the adapter is told to redraw.
                        lstGuide.clear();
                        lstGuide.addAll(guide);
                        guideAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    // A parse error or a missing data key ends here with the same no-data message.
                    Utility.ShowSnackBarTop(rootView, getString(R.string.no_data_found), -1, -1);
                }
                // Reached after both the normal path and the catch, so the spinner is hidden
                // either way.
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(int statusCode, String message, String exception) {
                // Any transport error is reported as no internet, and the list shown stays as it
                // was.
                Utility.ShowSnackBarTop(rootView, getString(R.string.no_internet_connection), -1, -1);
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(Object progress) {
            }
        }).execute();
    }
}
