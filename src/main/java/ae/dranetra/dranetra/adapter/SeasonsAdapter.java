/*
 * Shows a list of seasons as a grid, three to a row, each cell with a title, a video count, a
 * premium badge and a thumbnail. getCount turns the season count into a row count, and getView
 * inflates or reuses a row and passes it to three slot loaders. Each loader maps the row position
 * to its own list index and either fills its cell or hides it. All of them share the season list,
 * the screen width and the two typefaces. A tap on a cell sends the cell view, tagged with its
 * season, to Utility.showPostScreen, and updateData swaps the list and triggers a new layout pass.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.model.SeasonsCollection;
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
import java.util.Locale;

public class SeasonsAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Only the constructor and updateData replace this list. getCount treats null or empty as zero
     * rows, so no slot loader runs then.
     */
    List<SeasonsCollection> lstSeasons = new ArrayList<>();
    /**
     * Pixel width of the default display, read once in the constructor. Every thumbnail height is
     * derived from it.
     */
    private int screenWidth = 0;
    String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%"
            + "\u200C\u200B" + "2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
    private Typeface tfLight, tfMedium;

    /**
     * The context must be an Activity because its window manager supplies the display metrics. The
     * field starts at 0, so the zero check passes on every construction.
     */
    public SeasonsAdapter(Activity context, List<SeasonsCollection> seasons) {
        this.mContext = context;
        this.lstSeasons = seasons;
        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        if (screenWidth == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }
    }

    // Each row shows up to three seasons.
    @Override
    public int getCount() {
        // Rounds the season count up to whole rows: 6 seasons give 6/3 = 2 rows, and 7 seasons
        // give 7/3 + 1 = 3 rows, the last one with a single cell.
        if (lstSeasons != null && lstSeasons.size() > 0) {
            if (lstSeasons.size() % 3 == 0)
                return lstSeasons.size() / 3;
            else return (lstSeasons.size() / 3) + 1;
        } else return 0;
    }

    /**
     * No item object or id is exposed. Each cell instead carries its season as the view tag, set
     * by the slot loaders.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A recycled row still holds the previous binding, so every slot loader sets visibility,
        // text and image both ways rather than only when a value is present.
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.row_seasons, null);

        // Each loader has its own try/catch, so a failure in one cell does not stop the other two
        // from being filled.
        loadFirstLayout(view, position);
        loadSecondLayout(view, position);
        loadThirdLayout(view, position);

        return view;
    }

    /**
     * Fills the left cell of the row from season index position*3, or hides the cell when that
     * index is past the end of the list.
     */
    private void loadFirstLayout(View view, final int position) {
        try {
            final LinearLayout layoutFirst = (LinearLayout) view.findViewById(R.id.lvFirst);
            // Row 2 maps to index 6, and rows never overlap because each row covers the next three
            // indices.
            final int pos = (position * 3);
            final ProgressBar pb = view.findViewById(R.id.pbProgress1);
            if (pos < lstSeasons.size()) {
                layoutFirst.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) view.findViewById(R.id.img1);
                TextView name = (TextView) view.findViewById(R.id.tvName1);
                TextView date = (TextView) view.findViewById(R.id.tvDate1);
                TextView premium = (TextView) view.findViewById(R.id.tv_premium1);

                // Sets a fixed width-to-height ratio of 321:63 with integer division. On a
                // 1080-pixel-wide screen the height is 68040 / 321 = 211 pixels.
                img.getLayoutParams().height = (screenWidth * 63) / 321;

                name.setTypeface(tfLight);
                premium.setTypeface(tfMedium);

                // A null name shows as empty text.
                name.setText(SessionContext.getInstance().isArabic() ? lstSeasons.get(pos).getPosts().getSerial_name() : lstSeasons.get(pos).getPosts().getSerial_name_en());
                date.setTextLocale(new Locale("en", "US"));
                // A season with 12 posts shows "12 Video(s)".
                date.setText(lstSeasons.get(pos).getTotal_posts() + " Video(s)");
                // The badge shows only when the flag is exactly 1; any other value hides it.
                if (lstSeasons.get(pos).getPosts().getIs_premium() == 1) {
                    premium.setVisibility(View.VISIBLE);
                } else
                    premium.setVisibility(View.GONE);

                // Picks the thumbnail in this order: thump_image if non-empty, else image_url if
                // non-empty, else the YouTube preview built from the extracted id. The YouTube URL
                // is only kept when both fields are empty. If extraction returns null, thumpImage
                // stays null unless a later field replaces it, and the check before loading
                // catches that.
                String thumpImage = "";
                // A null source counts as not "youtube".
                if ("youtube".equals(lstSeasons.get(pos).getPosts().getSource())) {
                    thumpImage = Utility.getInstance().extractYoutubeId(lstSeasons.get(pos).getPosts().getVideos());
                    if (thumpImage != null && thumpImage.length() > 0) {
                        // Writes the extracted id back onto the post object held in the list, so
                        // it stays on the model after this bind.
                        lstSeasons.get(pos).getPosts().setVideoId(thumpImage);
                        thumpImage = "https://img.youtube.com/vi/" + thumpImage + "/0.jpg";
                    }
                }
                if (lstSeasons.get(pos).getPosts().getThump_image() != null && !lstSeasons.get(pos).getPosts().getThump_image().isEmpty()) {
                    thumpImage = lstSeasons.get(pos).getPosts().getThump_image();
                } else if (lstSeasons.get(pos).getPosts().getImage_url() != null && !lstSeasons.get(pos).getPosts().getImage_url().isEmpty()) {
                    thumpImage = lstSeasons.get(pos).getPosts().getImage_url();
                }

                // The click handler only gets the view, so the season is reached through this tag.
                layoutFirst.setTag(lstSeasons.get(pos));
                // With no thumbnail no request is made, so the progress bar is not hidden here; the
                // image left by the slot's earlier season is cleared.
                if (thumpImage != null && thumpImage.length() > 0) {
                    // Both requests target the same ImageView. Glide replaces an earlier request
                    // on a target when a new one is started, so the request with the listener is
                    // the one that completes.
                    Glide.with(mContext).load(thumpImage).into(img);
                    Glide.with(mContext)
                            .load(thumpImage)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide carry on with its normal handling
                                    // of the target. This lets the callback hide the spinner
                                    // without taking over the image display.
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(img);
                } else {
                    Glide.with(mContext).clear(img);
                }

                // Reinstalled on every bind. It forwards the tapped cell view, whose tag is the
                // current season.
                layoutFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.getInstance().showPostScreen(view, mContext);
                    }
                });
            } else {
                // With 7 seasons, row 2 shows index 6 in this cell and hides the other two cells.
                layoutFirst.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the first slot for the middle cell at index position*3 + 1, except that the
     * count text's locale is not set here.
     */
    private void loadSecondLayout(View view, final int position) {
        try {
            final LinearLayout layoutSecond = (LinearLayout) view.findViewById(R.id.lvSecond);
            // Row 0 maps to index 1 and row 3 maps to index 10.
            final int pos = (position * 3) + 1;
            final ProgressBar pb = view.findViewById(R.id.pbProgress2);
            if (pos < lstSeasons.size()) {
                layoutSecond.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) view.findViewById(R.id.img2);
                TextView name = (TextView) view.findViewById(R.id.tvName2);
                TextView date = (TextView) view.findViewById(R.id.tvDate2);
                TextView premium = (TextView) view.findViewById(R.id.tv_premium2);

                img.getLayoutParams().height = (screenWidth * 63) / 321;

                name.setTypeface(tfLight);
                premium.setTypeface(tfMedium);

                name.setText(SessionContext.getInstance().isArabic() ? lstSeasons.get(pos).getPosts().getSerial_name() : lstSeasons.get(pos).getPosts().getSerial_name_en());
                date.setText(lstSeasons.get(pos).getTotal_posts() + " Video(s)");
                if (lstSeasons.get(pos).getPosts().getIs_premium() == 1) {
                    premium.setVisibility(View.VISIBLE);
                } else
                    premium.setVisibility(View.GONE);

                String thumpImage = "";
                // As in the first slot, a null source counts as not "youtube".
                if ("youtube".equals(lstSeasons.get(pos).getPosts().getSource())) {
                    thumpImage = Utility.getInstance().extractYoutubeId(lstSeasons.get(pos).getPosts().getVideos());
                    if (thumpImage != null && thumpImage.length() > 0) {
                        lstSeasons.get(pos).getPosts().setVideoId(thumpImage);
                        thumpImage = "https://img.youtube.com/vi/" + thumpImage + "/0.jpg";
                    }
                }
                if (lstSeasons.get(pos).getPosts().getThump_image() != null && !lstSeasons.get(pos).getPosts().getThump_image().isEmpty()) {
                    thumpImage = lstSeasons.get(pos).getPosts().getThump_image();
                } else if (lstSeasons.get(pos).getPosts().getImage_url() != null && !lstSeasons.get(pos).getPosts().getImage_url().isEmpty()) {
                    thumpImage = lstSeasons.get(pos).getPosts().getImage_url();
                }

                layoutSecond.setTag(lstSeasons.get(pos));
                // Logs the chosen thumbnail URL, which may be empty or null, before the load
                // decision.
                Log.d("thump", "thump " + thumpImage);
                if (thumpImage != null && thumpImage.length() > 0) {
                    Glide.with(mContext).load(thumpImage).into(img);
                    Glide.with(mContext)
                            .load(thumpImage)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(img);
                } else {
                    Glide.with(mContext).clear(img);
                }

                layoutSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.getInstance().showPostScreen(view, mContext);
                    }
                });
            } else {
                layoutSecond.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the second slot for the right cell at index position*3 + 2.
     */
    private void loadThirdLayout(View view, final int position) {
        try {
            final LinearLayout layoutThird = (LinearLayout) view.findViewById(R.id.lvThird);
            // With 8 seasons, row 2 gives index 8, which is not below 8, so this cell is hidden.
            final int pos = (position * 3) + 2;
            final ProgressBar pb = view.findViewById(R.id.pbProgress3);
            if (pos < lstSeasons.size()) {
                layoutThird.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) view.findViewById(R.id.img3);
                TextView name = (TextView) view.findViewById(R.id.tvName3);
                TextView date = (TextView) view.findViewById(R.id.tvDate3);
                TextView premium = (TextView) view.findViewById(R.id.tv_premium3);

                img.getLayoutParams().height = (screenWidth * 63) / 321;

                name.setTypeface(tfLight);
                premium.setTypeface(tfMedium);

                name.setText(SessionContext.getInstance().isArabic() ? lstSeasons.get(pos).getPosts().getSerial_name() : lstSeasons.get(pos).getPosts().getSerial_name_en());
                date.setText(lstSeasons.get(pos).getTotal_posts() + " Video(s)");
                if (lstSeasons.get(pos).getPosts().getIs_premium() == 1) {
                    premium.setVisibility(View.VISIBLE);
                } else
                    premium.setVisibility(View.GONE);

                String thumpImage = "";
                if ("youtube".equals(lstSeasons.get(pos).getPosts().getSource())) {
                    thumpImage = Utility.getInstance().extractYoutubeId(lstSeasons.get(pos).getPosts().getVideos());
                    if (thumpImage != null && thumpImage.length() > 0) {
                        lstSeasons.get(pos).getPosts().setVideoId(thumpImage);
                        thumpImage = "https://img.youtube.com/vi/" + thumpImage + "/0.jpg";
                    }
                }
                if (lstSeasons.get(pos).getPosts().getThump_image() != null && !lstSeasons.get(pos).getPosts().getThump_image().isEmpty()) {
                    thumpImage = lstSeasons.get(pos).getPosts().getThump_image();
                } else if (lstSeasons.get(pos).getPosts().getImage_url() != null && !lstSeasons.get(pos).getPosts().getImage_url().isEmpty()) {
                    thumpImage = lstSeasons.get(pos).getPosts().getImage_url();
                }

                layoutThird.setTag(lstSeasons.get(pos));
                Log.d("thump", "thump " + thumpImage);
                if (thumpImage != null && thumpImage.length() > 0) {
                    Glide.with(mContext).load(thumpImage).into(img);
                    Glide.with(mContext)
                            .load(thumpImage)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(img);
                } else {
                    Glide.with(mContext).clear(img);
                }

                layoutThird.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.getInstance().showPostScreen(view, mContext);
                    }
                });
            } else {
                layoutThird.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy. notifyDataSetChanged makes the list
     * view call getCount again, so the row count follows the new size.
     */
    public void updateData(List<SeasonsCollection> mList) {
        this.lstSeasons = mList;
        notifyDataSetChanged();
    }
}
