/*
 * Binds one post per list row using the row_posts layout. Each row shows the title in the session
 * language, the post date passed through Utility.convertYMDtoDMY, and an image chosen from the
 * thumbnail, then the image URL, then a YouTube frame. getView inflates or reuses a row, and
 * loadLayout fills it from lstPosts at the row's position. The row's action bar is tagged with
 * that position, and a click hands the position to the AppInterface callback, so the callback's
 * owner must look the post up in a matching list. updateData swaps the list and triggers a rebind.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.Posts;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class FavouriteAdapterOld extends BaseAdapter {

    List<Posts> lstPosts = new ArrayList<>();
    private final Context mContext;
    private int screenWidth = 0;
    private Typeface tfLight, tfMedium;
    AppInterface mAppInterface;


    /**
     * The list must not be null, since getCount calls size on it without a check.
     */
    public FavouriteAdapterOld(Activity context, ArrayList<Posts> lstPosts, AppInterface appInterface) {

        mContext = context;
        this.lstPosts = lstPosts;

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

        // One row per post, unlike the three-slot grid.
        return lstPosts.size();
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
            view = LayoutInflater.from(mContext).inflate(R.layout.row_posts, null);


        }

        loadLayout(view, position);
        return view;
    }


    private void loadLayout(View view, final int position) {
        try {
            LinearLayout lvActionBar = (LinearLayout) view.findViewById(R.id.rvActionBar);
            if (position < lstPosts.size()) {

                ImageView img = (ImageView) view.findViewById((R.id.img1));
                TextView tvName = (TextView) view.findViewById(R.id.tvName);
                TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
                final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress1);
                ViewGroup.LayoutParams params = img.getLayoutParams();
                //Calculate Height of Post
                params.height = (screenWidth * 97) / 530;
                //Set Typeface
                tvName.setTypeface(tfLight);
                tvDate.setTypeface(tfLight);

                tvName.setText((SessionContext.getInstance().isArabic() ? lstPosts.get(position).getPost_title() : lstPosts.get(position).getPost_title_en()));

                tvDate.setText(Utility.getInstance().convertYMDtoDMY(lstPosts.get(position).getPost_date()));

                String url = "";
                // When the source is "youtube" and an id is found, the id is written back to the
                // post, so binding changes the model. Otherwise url stays empty.
                if ("youtube".equals(lstPosts.get(position).getSource())) {
                    url = Utility.getInstance().extractYoutubeId(lstPosts.get(position).getVideos());
                    if (url != null && url.length() > 0) {
                        lstPosts.get(position).setVideoId(url);
                        url = "https://img.youtube.com/vi/" + url + "/0.jpg";
                    }
                }

                // Tries the thumbnail first, then the image URL, then the YouTube frame. An empty
                // result clears the image.
                String urlString = lstPosts.get(position).getThump_image();
                if (urlString == null || urlString.isEmpty()) {
                    urlString = lstPosts.get(position).getImage_url();
                    if (urlString == null || urlString.isEmpty()) {
                        urlString = url;
                    }
                }
                // The tag is the row index, not the post. After updateData, the same index refers
                // to an entry in the new list.
                lvActionBar.setTag(position);

                Log.d("thump", "thump " + urlString);
                if (urlString != null && urlString.length() > 0) {
                    Glide.with(mContext).load(urlString).into(img);
                    // The later request on the same ImageView takes over from the earlier one. Its
                    // listener hides the spinner either way, and returning false lets Glide set
                    // the drawable.
                    Glide.with(mContext)
                            .load(urlString)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    pbProgress.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pbProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(img);
                } else {
                    Glide.with(mContext).clear(img);
                }

                lvActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the Integer index stored by setTag, as an Object.
                        mAppInterface.onCallback(v.getTag());
                    }
                });


            } else {
                lvActionBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Errors are only logged, so a row whose binding failed may show leftover content from
            // a recycled view.
            e.printStackTrace();
        }
    }

    /**
     * Stores the given reference as is and asks the attached view to rebind every visible row.
     */
    public void updateData(List<Posts> posts) {
        lstPosts = posts;
        notifyDataSetChanged();
    }


}
