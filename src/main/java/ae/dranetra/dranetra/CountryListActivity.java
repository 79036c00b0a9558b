/*
 * Shows the country list from the CountryCodePicker library in a vertical RecyclerView and returns
 * the tapped country to the caller. initWidgets loads the list in Arabic or English by session
 * setting and hands it to CountryListAdapter with a callback. On a tap, the callback puts the
 * name, dial code, ISO code and flag id into the result intent, sets RESULT_OK and finishes.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.adapter.CountryListAdapter;
import com.hbb20.CCPCountry;
import com.hbb20.CountryCodePicker;
import ae.dranetra.dranetra.handlers.AppInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CountryListActivity extends AppCompatActivity
{
    private Context mContext;
    private RecyclerView recyclerView;
    private LinearLayoutManager recylerViewLayoutManager;
    private CountryListAdapter countryListAdapter;
    private RelativeLayout relativeLayout;
    /**
     * Kept as a field so the tap callback can look up the tapped position in the same list that
     * backs the adapter.
     */
    private List<CCPCountry> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        initWidgets();
    }

    /*
    * Initialise all the layout widgets
    * */
    private void initWidgets()
    {
        mContext= this;
        relativeLayout =(RelativeLayout) findViewById(R.id.relativelayout1);
        recyclerView =(RecyclerView) findViewById(R.id.recyclerview1);
        recylerViewLayoutManager=new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(recylerViewLayoutManager);

        TextView  tvCountry = (TextView) findViewById(R.id.tvCountry);

        TextView  tvCode = (TextView) findViewById(R.id.tvCode);


        AppInterface appInterface = new AppInterface() {
            @Override
            public void onCallback(Object... data) {
                try
                {
                    // The first callback argument is read as the tapped position in countries. If
                    // it isn't an int or is out of range, the catch leaves the screen open without
                    // a result.
                    int position = (int)data[0];
                    // Reuses the intent that started this screen as the result, so extras sent by
                    // the caller come back along with the four country extras.
                    Intent intent = getIntent();
                    intent.putExtra("countryName", countries.get(position).getName());
                    intent.putExtra("dialCode", countries.get(position).getPhoneCode());
                    intent.putExtra("isoCode", countries.get(position).getNameCode());
                    intent.putExtra("flag_id", countries.get(position).getFlagID());

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                catch (Exception e){}
            }
        };

        if(SessionContext.getInstance().isArabic()){
            countries = CCPCountry.getLibraryMasterCountryList(this, CountryCodePicker.Language.ARABIC);
        }else {
                countries = CCPCountry.getLibraryMasterCountryList(this, CountryCodePicker.Language.ENGLISH);
        }


        if(countries != null){
            countryListAdapter=new CountryListAdapter(mContext,countries,appInterface);
            recyclerView.setAdapter(countryListAdapter);
        }else{
            // Without a list, the screen closes at once without calling setResult, so the caller
            // receives RESULT_CANCELED.
            onBackPressed();
        }
    }
}
