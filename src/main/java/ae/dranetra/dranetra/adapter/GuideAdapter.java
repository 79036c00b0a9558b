/*
 * Binds a TV guide list with one program per row of row_tv_guide. Each row shows a title in the
 * session language, falling back to the other language, and a start-to-end time range built with
 * Utility.convertToMinuteOnly. A thumbnail is loaded through Picasso, with a spinner hidden once
 * the load ends. Clicking the row's action bar sends the row position to the AppInterface
 * callback, and updateData swaps the list and triggers a rebind.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.TvGuide;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends BaseAdapter {

    List<TvGuide> lstGuide = new ArrayList<>();
    private final Context mContext;
    private int screenWidth = 0;
    private Typeface tfLight, tfMedium;
    AppInterface mAppInterface;


    /**
     * The list must not be null, since getCount calls size on it directly.
     */
    public GuideAdapter(Activity context, ArrayList<TvGuide> lstGuide, AppInterface appInterface) {

        mContext = context;
        this.lstGuide = lstGuide;

        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        mAppInterface = appInterface;


        if (screenWidth == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        }
    }

    @Override
    public int getCount() {

        return lstGuide.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_tv_guide, null);


        }

        loadLayout(view, position);
        return view;
    }


    private void loadLayout(View view, final int position) {
        try {
            LinearLayout lvActionBar = (LinearLayout) view.findViewById(R.id.rvActionBar);
            if (position < lstGuide.size()) {

                ImageView img = (ImageView) view.findViewById((R.id.img1));
                TextView tvName = (TextView) view.findViewById(R.id.tvName);
                TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
                final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress1);
                ViewGroup.LayoutParams params = img.getLayoutParams();
                //Calculate Height of Post
                params.height = (screenWidth * 100) / 500;
                //Set Typeface
                tvName.setTypeface(tfMedium);


                // The time range gets the medium font only in Arabic. Otherwise it keeps the font
                // it already has.
                if (SessionContext.getInstance().isArabic()) {
                    tvDate.setTypeface(tfMedium);
                }
                // This first read is overwritten in both branches. The preferred language's title
                // is used unless it is null or empty, and then the other language's title is used.
                String name = lstGuide.get(position).getTitle();
                if (SessionContext.getInstance().isArabic()) {
                    name = lstGuide.get(position).getTitle();
                    if (name == null || name.isEmpty()) {
                        name = lstGuide.get(position).getTitle_en();
                    }
                } else {
                    name = lstGuide.get(position).getTitle_en();
                    if (name == null || name.isEmpty()) {
                        name = lstGuide.get(position).getTitle();
                    }
                }
                // Concatenating with "" turns a null name, which happens when both titles are
                // null, into the text "null".
                tvName.setText("" + name);

                // Shows as "start - end", each time formatted by convertToMinuteOnly.
                tvDate.setText(Utility.getInstance().convertToMinuteOnly(lstGuide.get(position).getProgram_start_time()) + " - " + Utility.getInstance().convertToMinuteOnly(lstGuide.get(position).getProgram_end_time()));

                // Unlike the post adapters, only the program's own thumbnail URL is tried, with no
                // fallback.
                String url = lstGuide.get(position).getThump_url();

                // The tag is the row index, so the callback must resolve it against the same list
                // that was bound.
                lvActionBar.setTag(position);

                Log.d("thump", "thump " + url);
                if (url != null && url.length() > 0) {
                    // The placeholder is transparent. fit with centerCrop scales the image to the
                    // ImageView's measured size and crops the overflow. The callback hides the
                    // spinner on success and on error alike.
                    Picasso.with(mContext).load(url)
                            .placeholder(R.color.transparent)
                            .centerCrop()
                            .fit().into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pbProgress.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // No path: the row's earlier request is cancelled and its image cleared
                    Picasso.with(mContext).load((String) null).into(img);
                }

                lvActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards the Integer position taken from the clicked bar's tag.
                        mAppInterface.onCallback(v.getTag());
                    }
                });


            } else {
                lvActionBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any binding error is only logged, so the row may show partly stale content from a
            // recycled view.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the given reference without copying it and tells the attached view to reload its rows.
     */
    public void updateData(List<TvGuide> guide) {
        lstGuide = guide;
        notifyDataSetChanged();
    }


}
