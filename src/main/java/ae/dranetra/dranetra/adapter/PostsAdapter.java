/*
 * Feeds a ListView with post rows: getCount reports the list size, and getView inflates row_posts
 * only when no recycled view is given before loadLayout fills it. loadLayout sets the localized
 * title and season, reformats the date, scales the image to the screen width, picks an image URL
 * for Glide, and stores the post as the action bar's tag. Tapping the action bar passes that
 * tagged post to the AppInterface listener. updateData can swap the list later and makes the list
 * view rebind.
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: the constructor and updateData replace it with the caller's
     * list, and loadLayout writes extracted video ids back into its posts.
     */
    List<Posts> lstPosts = new ArrayList<>();


    private final Context mContext;
    private Typeface tfMedium, tfLight;
    /**
     * Pixel width of the default display, read once in the constructor from the passed Activity
     * and used for every row's image height; it is not refreshed afterwards.
     */
    private int screenWidth = 0;

    AppInterface mAppInterface;

    /**
     * Takes an Activity rather than a plain Context because its window manager is needed to
     * measure the screen; the typefaces come from the Utility singleton and are shared by all
     * rows.
     */
    public PostsAdapter(Activity mContext, ArrayList<Posts> lstPosts, AppInterface listener) {
        super();
        this.mContext = mContext;
        this.lstPosts = lstPosts;

        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        mAppInterface = listener;
        if (this.screenWidth == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
        }
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View itemView, ViewGroup parent) {
        // A recycled row is reused as is, so each view loadLayout sets is overwritten on every
        // bind; a fresh inflate is made without attaching it to the parent.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.row_posts, null);
        }

        loadLayout(itemView, position);
        return itemView;
    }

    private void loadLayout(View itemView, int positionRow) {
        LinearLayout rvActionBar = null;
        try {
            rvActionBar = itemView.findViewById(R.id.rvActionBar);

            // A position at or past the end of the list is not bound, and that row's action bar is
            // hidden instead.
            if (positionRow < lstPosts.size()) {
                final ImageView img1 = itemView.findViewById(R.id.img1);
                final TextView tvName1 = itemView.findViewById(R.id.tvName);
                final TextView tvDate = itemView.findViewById(R.id.tvDate);
                final TextView tv_season = itemView.findViewById(R.id.tv_season);
                final ProgressBar pbProgress = itemView.findViewById(R.id.pbProgress1);

                // Keeps the image at a 530:97 ratio to the screen width using integer division: a
                // 1080-pixel screen gives 1080*97/530 = 104760/530 = 197 pixels.
                img1.getLayoutParams().height = (this.screenWidth * 97) / 530;

                tvName1.setTypeface(tfMedium);
                // The light typeface is applied to the date only in Arabic mode; otherwise the
                // date keeps whatever typeface the row view already has.
                if (SessionContext.getInstance().isArabic()) {
                    tvDate.setTypeface(tfLight);
                }
                tv_season.setTypeface(tfLight);

                tvName1.setText(SessionContext.getInstance().isArabic() ? lstPosts.get(positionRow).getPost_title() : lstPosts.get(positionRow).getPost_title_en());
                tv_season.setText("" + (SessionContext.getInstance().isArabic() ? lstPosts.get(positionRow).getSeason_name() : lstPosts.get(positionRow).getSeason_name_en()));
                tvDate.setText(Utility.getInstance().convertYMDtoDMY(lstPosts.get(positionRow).getPost_date()));
                // The post is stored as the tag so the click listener below can send it without
                // capturing the position.
                rvActionBar.setTag(lstPosts.get(positionRow));

                String videoThumb = "";
                // A null source counts as not "youtube".
                if ("youtube".equals(lstPosts.get(positionRow).getSource())) {
                    // When an id is found it is cached on the post through setVideoId and turned
                    // into the YouTube preview image URL; when extraction yields null or empty,
                    // videoThumb holds that same value and the fallback below finds no URL.
                    String videoId = Utility.getInstance().extractYoutubeId(lstPosts.get(positionRow).getVideos());
                    videoThumb = videoId;
                    if (videoId != null && videoId.length() > 0) {
                        lstPosts.get(positionRow).setVideoId(videoId);
                        videoThumb = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
                    }
                }

                // Prefer the thumbnail, then the image URL, then the YouTube preview
                String thump = lstPosts.get(positionRow).getThump_image();
                if (thump == null || thump.isEmpty()) {
                    thump = lstPosts.get(positionRow).getImage_url();
                    if (thump == null || thump.isEmpty()) {
                        thump = videoThumb;
                    }
                }
                Log.d("thump", "thump " + thump);

                // With no usable URL, no load starts and the progress bar keeps its current
                // visibility; the row's earlier image is cleared.
                if (thump != null && thump.length() > 0) {
                    Glide.with(mContext).load(thump).into(img1);
                    Glide
                            .with(mContext)
                            .load(thump)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Either outcome hides the spinner; returning false lets Glide
                                    // still deliver the image or error placeholder to img1 itself.
                                    pbProgress.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    pbProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(img1);
                } else {
                    Glide.with(mContext).clear(img1);
                }
                // A new listener is set on each bind and reads the tag at click time, so it
                // reports the post most recently bound to this row.
                rvActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAppInterface.onCallback(v.getTag());
                    }
                });

            } else {
                rvActionBar.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // Any failure while binding, such as a missing view id or a null field, is only
            // printed, leaving the row partly filled.
            ex.printStackTrace();
        }

    }

    /**
     * Swaps in the caller's list without copying and calls notifyDataSetChanged so the ListView
     * asks getCount and getView again.
     */
    public void updateData(List<Posts> lstPosts){
        this.lstPosts = lstPosts;
        notifyDataSetChanged();
    }
}
