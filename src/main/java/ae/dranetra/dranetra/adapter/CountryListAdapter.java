/*
 * Lists countries, with each row showing a country's name and phone code, and reports taps through
 * an AppInterface callback. At bind time the row's position is stored as the tag of its clickable
 * layout and later passed to onCallback as an Integer, so the caller maps it back to an entry in
 * its own country list.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import com.hbb20.CCPCountry;
import ae.dranetra.dranetra.handlers.AppInterface;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.ViewHolder> {

    private List<CCPCountry> countries;
    private Context context;
    private View rowView;
    private CountryListAdapter.ViewHolder rowViewHolder;
    private AppInterface mAppInterface;

    /**
     * The callback may be null, in which case rows still show but taps do nothing.
     */
    public CountryListAdapter(Context context, List<CCPCountry> countries, AppInterface appInterface) {
        this.countries = countries;
        this.context = context;
        this.mAppInterface = appInterface;
    }




    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        rowView = LayoutInflater.from(context).inflate(R.layout.row_country_list, parent, false);
        rowViewHolder = new ViewHolder(rowView);
        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvCountryName.setText(countries.get(position).getName());
        // The phone code is shown exactly as CCPCountry returns it; nothing is added to it here.
        holder.tvCountryCode.setText(countries.get(position).getPhoneCode());
        // The tag holds the position from the latest bind, which matches the list only while every
        // change to it is followed by a notify call that rebinds the rows.
        holder._lvItems.setTag(position);
        holder._lvItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAppInterface != null){
                    mAppInterface.onCallback(view.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCountryName, tvCountryCode;
        public LinearLayout _lvItems;

        public ViewHolder(View v) {
            super(v);
            tvCountryName = (TextView) v.findViewById(R.id.tvCountries);
            tvCountryCode = (TextView) v.findViewById(R.id.tvCountryCode);
            _lvItems = (LinearLayout) v.findViewById(R.id.lvItems);
        }
    }
}
