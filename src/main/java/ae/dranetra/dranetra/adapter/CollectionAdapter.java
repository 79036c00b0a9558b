/*
 * Binds a list of collections to RecyclerView rows. Each row shows a localized title, a horizontal
 * nested list of that collection's seasons, and a "more" control that opens SeasonsActivity for
 * the collection. The constructor fetches the shared light and medium typefaces that every
 * ViewHolder applies to its texts. onCreateViewHolder builds a row whose holder sets up the
 * horizontal layout once, and onBindViewHolder fills it for each position. updateData and
 * updateDataSetChanged replace the whole backing list and redraw every row.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SeasonsActivity;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.Collection;
import ae.dranetra.dranetra.model.SeasonsCollection;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
    /**
     * The constructor and both update methods assign the caller's list reference here without
     * copying it, so later changes to that list show up at the next bind.
     */
    List<Collection> lstCollection = new ArrayList<>();
    private final Activity mActivity;
    private View rowView;
    private ViewHolder rowViewHolder;
    private Typeface tfMedium, tfLight;
    private int screenWidth = 0;

    String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

    public CollectionAdapter(Activity mActivity, List<Collection> lstCollection) {
        this.mActivity = mActivity;
        this.lstCollection = lstCollection;
        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        if (screenWidth == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        rowView = LayoutInflater.from(mActivity).inflate(R.layout.row_collections, parent, false);
        rowViewHolder = new ViewHolder(rowView);
        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The raw cast requires getSeasons to return an ArrayList or null; any other List type
        // throws ClassCastException here.
        final ArrayList<SeasonsCollection> lstSeasons = (ArrayList) lstCollection.get(position).getSeasons();

        // A nested season adapter is built only when the collection has at least one season. Its
        // callback does nothing. A row without seasons shows no nested list.
        if (lstSeasons != null && lstSeasons.size() > 0) {
            SeasonMainAdapter seasonMainAdapter = new SeasonMainAdapter(mActivity, lstSeasons, new AppInterface() {
                @Override
                public void onCallback(Object... object) {
                }
            });
            holder.rcv_horizontal.setAdapter(seasonMainAdapter);
        } else {
            // Holders are recycled, so without clearing the adapter a row with no seasons would
            // still show the seasons of the collection last bound to this holder.
            holder.rcv_horizontal.setAdapter(null);
        }
        // Arabic sessions show getName and all others getName_en; the click handler below makes
        // the same choice for the name it passes on.
        holder.tvCategoryName.setText(SessionContext.getInstance().isArabic() ? lstCollection.get(position).getName() : lstCollection.get(position).getName_en());
        // The collection is stored as the tag so the click handler reads the item from the view
        // instead of capturing the position.
        holder.lvMore.setTag(lstCollection.get(position));
        holder.lvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collection category = (Collection) v.getTag();

                Intent intentMore = new Intent(mActivity, SeasonsActivity.class);
                // The collection id and the localized name travel to SeasonsActivity as extras
                // under the keys category_id and category_name.
                intentMore.putExtra("category_id", category.getCollection_id());
                intentMore.putExtra("category_name", SessionContext.getInstance().isArabic() ? category.getName() : category.getName_en());
                mActivity.startActivity(intentMore);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lstCollection.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCategoryName, tvMore;
        public LinearLayout lvMore;
        RecyclerView rcv_horizontal;

        public ViewHolder(View view) {
            super(view);
            tvCategoryName = (TextView) view.findViewById(R.id.tvCategoryName);
            tvMore = (TextView) view.findViewById(R.id.tvMore);
            lvMore = (LinearLayout) view.findViewById(R.id.lvMore);
            rcv_horizontal = (RecyclerView) view.findViewById(R.id.rcv_horizontal);
            // Each holder gets its own horizontal LinearLayoutManager, set once at creation,
            // because a layout manager cannot be shared between RecyclerViews.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            rcv_horizontal.setLayoutManager(linearLayoutManager);
            tvMore.setTypeface(tfLight);
            tvCategoryName.setTypeface(tfMedium);

        }
    }


    /**
     * Both update methods swap the list and call notifyDataSetChanged, which rebinds all visible
     * rows without computing a diff.
     */
    public void updateData(List<Collection> lstCategory) {
        this.lstCollection = lstCategory;
        notifyDataSetChanged();
    }

    public void updateDataSetChanged(ArrayList<Collection> lstCategory) {
        this.lstCollection = lstCategory;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
