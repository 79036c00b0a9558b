/*
 * Binds season cards into a RecyclerView: onCreateViewHolder inflates row_seasons_main into a
 * ViewHolder that looks up its views and sets typefaces once, and onBindViewHolder sizes the card
 * from the screen width before loadLayout fills it. The name, premium badge and image come from
 * the lead post returned by getPosts, while the episode total comes from the season itself. The
 * image URL follows the thumbnail, image URL, YouTube preview order and is loaded with Glide. The
 * season is the card's tag, and a tap passes the card view and the Activity to
 * Utility.showPostScreen.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.SeasonsCollection;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class SeasonMainAdapter extends RecyclerView.Adapter<SeasonMainAdapter.ViewHolder> {

    private final Activity mActivity;
    private Typeface tfMedium, tfLight;
    /**
     * Display width in pixels, measured once in the constructor and used to size every card.
     */
    private int screenWidth = 0;
    ViewHolder viewHolder;
    View itemView;
    /**
     * Starts at 10 but the constructor replaces it with 10dp converted to pixels; it is cast to
     * int wherever used, dropping any fraction.
     */
    float paddingCell = 10f;
    AppInterface mAppInterface;

    ArrayList<SeasonsCollection> lstSeasons = new ArrayList<>();

    public SeasonMainAdapter(Activity mActivity, ArrayList<SeasonsCollection> lstSeasons, AppInterface listener) {
        super();
        this.mActivity = mActivity;
        this.lstSeasons = lstSeasons;

        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
        mAppInterface = listener;
        paddingCell = Utility.getInstance().convertDpToPixel(10f);
        if (this.screenWidth == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Inflated against the parent without attaching, so RecyclerView layout params apply; the
        // newest view and holder are also kept in adapter fields, overwritten on each creation.
        itemView = LayoutInflater.from(mActivity).inflate(R.layout.row_seasons_main, viewGroup, false);
        viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The image is one third of the screen wide, and its height is 63/321 of the full screen
        // width: for 1080 pixels, height 68040/321 = 211 after integer division and width 360.
        holder.img1.getLayoutParams().height = (this.screenWidth * 63) / 321;
        holder.img1.getLayoutParams().width = this.screenWidth / 3;

        RecyclerView.LayoutParams layoutParam = (RecyclerView.LayoutParams) holder.lvFirst.getLayoutParams();
        // Card width is the image width plus padding on both sides. The cast binds before the
        // multiply, so if paddingCell were 27.5 each side gets 27 and the width is 360 + 54 = 414.
        layoutParam.width = (this.screenWidth / 3) + ((int) paddingCell * 2);
        // Start and end padding follow the layout direction, so the spacing stays symmetric in
        // right-to-left mode.
        holder.lvFirst.setPaddingRelative((int) paddingCell, 0, (int) paddingCell, 0);
        holder.lvFirst.setLayoutParams(layoutParam);

        loadLayout(holder, position);
    }

    @Override
    public int getItemCount() {
        return lstSeasons.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inner class so it can read the adapter's typefaces; these are applied once when the holder
     * is created, not on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lvFirst;
        public ImageView img1;
        public TextView tvName1, tv_premium, tv_episodes, tv_episodes_count;
        public ProgressBar pb1;

        public ViewHolder(View itemView) {
            super(itemView);
            lvFirst = itemView.findViewById(R.id.lvFirst);
            img1 = itemView.findViewById(R.id.img1);
            tvName1 = itemView.findViewById(R.id.tvName1);
            tv_episodes = itemView.findViewById(R.id.tv_episodes);
            tv_episodes_count = itemView.findViewById(R.id.tv_episodes_count);
            tv_premium = itemView.findViewById(R.id.tv_premium);
            pb1 = itemView.findViewById(R.id.pbProgress1);

            tvName1.setTypeface(tfMedium);
            tv_premium.setTypeface(tfMedium);
            tv_episodes.setTypeface(tfMedium);
        }
    }

    private void loadLayout(final ViewHolder holder, final int position) {
        try {

            // Every field except the count comes from getPosts(). A null post throws, and the
            // catch leaves the card unbound.
            holder.tvName1.setText(SessionContext.getInstance().isArabic() ? lstSeasons.get(position).getPosts().getSerial_name() : lstSeasons.get(position).getPosts().getSerial_name_en());

            // The empty-string prefix makes the count a CharSequence; passing the int alone would
            // call setText(int), which treats it as a string resource id.
            holder.tv_episodes_count.setText("" + lstSeasons.get(position).getTotal_posts());
            // Only an is_premium value of exactly 1 shows the badge; any other value hides it,
            // which also resets a recycled card that showed it before.
            if(lstSeasons.get(position).getPosts().getIs_premium() == 1){
                holder.tv_premium.setVisibility(View.VISIBLE);
            }else{
                holder.tv_premium.setVisibility(View.GONE);
            }

            String videoThumb = null;
            if("youtube".equals(lstSeasons.get(position).getPosts().getSource())){
                // A found id is cached on the lead post and becomes the preview URL; otherwise
                // videoThumb keeps the null or empty id, which the URL check below rejects.
                String videoId = Utility.getInstance().extractYoutubeId(lstSeasons.get(position).getPosts().getVideos());
                videoThumb = videoId;
                if(videoId != null && videoId.length()>0){
                    lstSeasons.get(position).getPosts().setVideoId(videoId);
                    videoThumb = "https://img.youtube.com/vi/"+videoId+"/0.jpg";
                }
            }

            // Prefer the thumbnail, then the image URL, then the YouTube preview
            String thump = lstSeasons.get(position).getPosts().getThump_image();
            if(thump == null || thump.isEmpty()){
                thump = lstSeasons.get(position).getPosts().getImage_url();
                if(thump == null || thump.isEmpty()){
                    thump = videoThumb;
                }
            }

            // The whole season, not the lead post, becomes the card's tag, so the click handler
            // sees the view carrying it.
            holder.lvFirst.setTag(lstSeasons.get(position));

            if (thump != null && thump.length() > 0) {
                Glide.with(mActivity).load(thump).into(holder.img1);
                Glide
                        .with(mActivity)
                        .load(thump)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Both outcomes hide the spinner; returning false leaves Glide to
                                // put the image or error drawable into img1.
                                holder.pb1.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                holder.pb1.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.img1);
            } else {
                Glide.with(mActivity).clear(holder.img1);
            }

            // The handler is given the clicked card view, whose tag is the season set above,
            // together with the hosting Activity.
            holder.lvFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.getInstance().showPostScreen(v, mActivity);
                }
            });
        } catch (Exception ex) {
            // A binding failure is printed and the card keeps whatever it showed before, since the
            // views set earlier in this method stay set.
            ex.printStackTrace();
        }
    }
}
