/*
 * Lays out a list of posts as a grid whose rows each hold three slots, for an AdapterView to show.
 * getCount turns the post count into a row count. getView inflates or reuses a row_seasons view
 * and hands it to three slot binders, which read posts 3*row, 3*row+1 and 3*row+2 from the shared
 * lstPosts list. Each binder hides its slot when that index runs past the end of the list.
 * Otherwise it fills the name, premium badge and image, and tags the slot with its post for the
 * click handler. updateData swaps the list and asks the attached view to rebind.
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

/**
 * A row does not map to a single item, so getItem and getItemId return fixed values and the
 * clicked post travels through each slot's tag instead.
 */
public class FavouriteAdapter extends BaseAdapter {

    /**
     * All three binders read this list, and the constructor and updateData replace it outright. A
     * null list passed in stays null, and getCount then reports zero rows.
     */
    List<Posts> lstPosts = new ArrayList<>();
    private final Context mContext;
    /**
     * Display width in pixels, read once in the constructor. Every slot's image height is derived
     * from it.
     */
    private int screenWidth = 0;
    /**
     * Fonts are fetched once from the Utility singleton and applied again on every bind: light for
     * names, medium for the premium badge.
     */
    private Typeface tfLight, tfMedium;
    AppInterface appInterface;

    /**
     * Takes an Activity because the display metrics are read through its window manager. The same
     * object is kept as the context for inflation and image loading.
     */
    public FavouriteAdapter(Activity context, List<Posts> lstPosts, AppInterface appInterface) {

        mContext = context;
        this.lstPosts = lstPosts;
        this.appInterface = appInterface;


        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        if (screenWidth == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;

        }
    }

    @Override
    public int getCount() {

        // Row count is the ceiling of size/3. For example, 7 posts give 7/3 = 2 remainder 1, so 3
        // rows, the last holding one post. 6 posts give exactly 2 rows. A null or empty list gives
        // 0.
        if (lstPosts != null && lstPosts.size() > 0) {
            if (lstPosts.size() % 3 == 0) {
                return lstPosts.size() / 3;
            } else {
                return (lstPosts.size() / 3) + 1;
            }
        }
        return 0;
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

        // A recycled row still carries the visibility, tags, listeners and images from the row it
        // showed before, so each binder must set or hide every part of its slot on every call.
        View view = convertView;
        if (view == null) {
            // Inflated with a null parent, so the row root's own layout parameters are not
            // resolved against the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.row_seasons, null);


        }

        // The three binders are independent, and each catches its own exceptions. A failure in one
        // slot therefore leaves the other two bound.
        loadFirstLayout(view, position);
        loadSecondLayout(view, position);
        loadThirdLayout(view, position);
        return view;
    }


    /**
     * Binds the first slot of a row to post 3*position. For example, row 2 shows post 6.
     */
    private void loadFirstLayout(View view, final int position) {
        try {
            LinearLayout lvFirst = (LinearLayout) view.findViewById(R.id.lvFirst);
            int pos = (3 * position);
            if (pos < lstPosts.size()) {

                lvFirst.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) view.findViewById((R.id.img1));
                TextView tvName = (TextView) view.findViewById(R.id.tvName1);
                TextView tvPremium = (TextView) view.findViewById(R.id.tv_premium1);
                final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress1);

                ViewGroup.LayoutParams params = img.getLayoutParams();
                // Image height is 63/321 of the screen width, using integer division. For example,
                // 1080 px gives 1080*63 = 68040, and 68040/321 = 211 px after rounding down. The
                // params object is changed in place.
                params.height = (screenWidth * 63) / 321;
                tvName.setTypeface(tfLight);
                tvPremium.setTypeface(tfMedium);
                // A null name shows as empty text.
                tvName.setText(SessionContext.getInstance().isArabic() ? lstPosts.get(pos).getSerial_name() : lstPosts.get(pos).getSerial_name_en());

                // Only the exact value 1 shows the badge. Any other value hides it, which also
                // clears a badge left on a recycled row.
                if (lstPosts.get(pos).getIs_premium() == 1) {
                    tvPremium.setVisibility(View.VISIBLE);
                } else {
                    tvPremium.setVisibility(View.GONE);
                }

                // The YouTube frame is the last fallback and stays empty unless the source is
                // "youtube" and an id is extracted. The extracted id is also stored on the post,
                // so binding changes the model. A null source counts as not "youtube".
                String url = "";
                if ("youtube".equals(lstPosts.get(pos).getSource())) {
                    url = Utility.getInstance().extractYoutubeId(lstPosts.get(pos).getVideos());
                    if (url != null && url.length() > 0) {
                        lstPosts.get(pos).setVideoId(url);
                        url = "https://img.youtube.com/vi/" + url + "/0.jpg";
                    }
                }

                // Image priority is thumbnail, then image URL, then the YouTube frame. An empty
                // result loads nothing and clears the slot's image.
                String urlString = lstPosts.get(pos).getThump_image();
                if (urlString == null || urlString.isEmpty()) {
                    urlString = lstPosts.get(pos).getImage_url();
                    if (urlString == null || urlString.isEmpty()) {
                        urlString = url;
                    }
                }
                // The post itself becomes the tag. On click, the tagged slot view is handed to
                // Utility.showPostScreenFromPosts together with the context.
                lvFirst.setTag(lstPosts.get(pos));

                if (urlString != null && urlString.length() > 0) {
                    Glide.with(mContext).load(urlString).into(img);
                    // This second request targets the same ImageView, so Glide replaces the
                    // earlier request on that target with this one. Its listener hides the spinner
                    // on both success and failure. Returning false lets Glide go on to set the
                    // image or error drawable itself.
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
                    // Clearing cancels any request still pending on a recycled ImageView and
                    // removes the picture it showed before.
                    Glide.with(mContext).clear(img);
                }


                // A fresh listener is set on every bind, which replaces the one a recycled slot
                // already had.
                lvFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.getInstance().showPostScreenFromPosts(v, mContext);
                    }
                });


            } else {
                lvFirst.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while binding, such as a failed cast or a missing view, is only
            // logged, and the slot may be left partly bound.
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the first slot, for post 3*position+1.
     */
    private void loadSecondLayout(View view, final int position) {
        try {
            LinearLayout lvSecond = (LinearLayout) view.findViewById(R.id.lvSecond);
            // For example, with 7 posts, row 1 gives pos 4 and the slot is shown. Row 2 gives pos
            // 7, which is not below 7, so the slot is hidden.
            int pos = (3 * position + 1);
            if (pos < lstPosts.size()) {

                lvSecond.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) view.findViewById((R.id.img2));
                TextView tvName = (TextView) view.findViewById(R.id.tvName2);
                TextView tvPremium = (TextView) view.findViewById(R.id.tv_premium2);
                final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress2);

                ViewGroup.LayoutParams params = img.getLayoutParams();
                params.height = (screenWidth * 63) / 321;
                tvName.setTypeface(tfLight);
                tvPremium.setTypeface(tfMedium);
                tvName.setText(SessionContext.getInstance().isArabic() ? lstPosts.get(pos).getSerial_name() : lstPosts.get(pos).getSerial_name_en());

                if (lstPosts.get(pos).getIs_premium() == 1) {
                    tvPremium.setVisibility(View.VISIBLE);
                } else {
                    tvPremium.setVisibility(View.GONE);
                }

                String url = "";
                if ("youtube".equals(lstPosts.get(pos).getSource())) {
                    url = Utility.getInstance().extractYoutubeId(lstPosts.get(pos).getVideos());
                    if (url != null && url.length() > 0) {
                        lstPosts.get(pos).setVideoId(url);
                        url = "https://img.youtube.com/vi/" + url + "/0.jpg";
                    }
                }

                String urlString = lstPosts.get(pos).getThump_image();
                if (urlString == null || urlString.isEmpty()) {
                    urlString = lstPosts.get(pos).getImage_url();
                    if (urlString == null || urlString.isEmpty()) {
                        urlString = url;
                    }
                }
                lvSecond.setTag(lstPosts.get(pos));

                // Logs the chosen image path under the tag "thump" on every bind, including an
                // empty path.
                Log.d("thump", "thump " + urlString);
                if (urlString != null && urlString.length() > 0) {
                    Glide.with(mContext).load(urlString).into(img);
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

                lvSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.getInstance().showPostScreenFromPosts(v, mContext);
                    }
                });


            } else {
                // GONE takes the slot out of the row's layout, rather than leaving a blank space
                // the way INVISIBLE would.
                lvSecond.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same steps again, for post 3*position+2.
     */
    private void loadThirdLayout(View view, final int position) {
        try {
            LinearLayout lvThird = (LinearLayout) view.findViewById(R.id.lvThird);
            // For example, with 7 posts, row 1 gives pos 5 and the slot is shown. Row 2 gives pos
            // 8 and the slot is hidden, so the last row shows only its first slot.
            int pos = (3 * position + 2);
            if (pos < lstPosts.size()) {

                lvThird.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) view.findViewById((R.id.img3));
                TextView tvName = (TextView) view.findViewById(R.id.tvName3);
                TextView tvPremium = (TextView) view.findViewById(R.id.tv_premium3);
                final ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress3);

                ViewGroup.LayoutParams params = img.getLayoutParams();
                params.height = (screenWidth * 63) / 321;
                tvName.setTypeface(tfLight);
                tvPremium.setTypeface(tfMedium);
                tvName.setText(SessionContext.getInstance().isArabic() ? lstPosts.get(pos).getSerial_name() : lstPosts.get(pos).getSerial_name_en());

                if (lstPosts.get(pos).getIs_premium() == 1) {
                    tvPremium.setVisibility(View.VISIBLE);
                } else {
                    tvPremium.setVisibility(View.GONE);
                }

                String url = "";
                if ("youtube".equals(lstPosts.get(pos).getSource())) {
                    url = Utility.getInstance().extractYoutubeId(lstPosts.get(pos).getVideos());
                    if (url != null && url.length() > 0) {
                        lstPosts.get(pos).setVideoId(url);
                        url = "https://img.youtube.com/vi/" + url + "/0.jpg";
                    }
                }

                String urlString = lstPosts.get(pos).getThump_image();
                if (urlString == null || urlString.isEmpty()) {
                    urlString = lstPosts.get(pos).getImage_url();
                    if (urlString == null || urlString.isEmpty()) {
                        urlString = url;
                    }
                }
                lvThird.setTag(lstPosts.get(pos));

                Log.d("thump", "thump " + urlString);
                if (urlString != null && urlString.length() > 0) {
                    Glide.with(mContext).load(urlString).into(img);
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

                lvThird.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.getInstance().showPostScreenFromPosts(v, mContext);
                    }
                });

            } else {
                lvThird.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show up
     * at the next rebind. notifyDataSetChanged makes the attached view call getCount and getView
     * again.
     */
    public void updateData(List<Posts> posts) {
        lstPosts = posts;
        notifyDataSetChanged();
    }


}
