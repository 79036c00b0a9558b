/*
 * Shows a category's collections in a vertical list, under a header that is either a paging banner
 * carousel or a single image. When the view is created, the header is sized to three fifths of the
 * screen width, and a posted task starts two requests: collections, after a connectivity check,
 * and banners. Both requests are form-encoded POSTs to the same API URL, and each carries a JSON
 * string keyed by its action name. A successful collection response replaces lstCollection and
 * rebuilds the list and header image; a banner response refills lstBanners and shows the carousel,
 * with any failure falling back to the image. Tapping the header image or a banner hands that post
 * to showPosts, which opens PostDetailActivity.
 */
package ae.dranetra.dranetra.fragments;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.PostDetailActivity;
import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.adapter.CollectionAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.model.Collection;
import ae.dranetra.dranetra.model.Posts;
import ae.dranetra.dranetra.model.SeasonsCollection;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectioFragment extends AppFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Empty until setCateGoryId sets it; it is inserted verbatim as category_id into both request
     * bodies.
     */
    String category_id="";
    SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView imageView;
    private RecyclerView recycleView;
    private ViewPager vp_banners;
    /**
     * Hides AppFragment's field of the same name and stays null until onViewCreated, which is how
     * setCateGoryId tells whether the view exists yet.
     */
    View rootView;
    CollectionAdapter collectionAdapter;
    /**
     * User id read from SessionContext in onViewCreated; the requests add user_id only when it is
     * non-empty.
     */
    String ID;
    PageIndicatorView pageIndicatorView;
    private int screenWidth;
    private int ROWS=20;
    /**
     * Replaced wholesale by each successful collection response and left as it was after a
     * failure, so the no-data toast appears only if nothing was ever loaded.
     */
    ArrayList<Collection> lstCollection=new ArrayList<>();
    /**
     * Backs BannerPagerAdapter, which reads it directly, so it is refilled in place rather than
     * reassigned.
     */
    ArrayList<Posts> lstBanners=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("rootView", "rootView onCreateView "+category_id);
        return inflater.inflate(R.layout.fragment_collections, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView=view;

        recycleView=rootView.findViewById(R.id.recycleView);
        imageView=rootView.findViewById(R.id.imageView);
        vp_banners=rootView.findViewById(R.id.vp_banners);
        pageIndicatorView=rootView.findViewById(R.id.pageIndicatorView);
        // Draws the page indicator at half its normal size.
        pageIndicatorView.setScaleX(0.5f);
        pageIndicatorView.setScaleY(0.5f);

        // Inflated with no parent only to size its Space to the header height.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listHeader = inflater.inflate(R.layout.list_header,null, false);
        Space space=listHeader.findViewById(R.id.space);
        ID=SessionContext.getInstance().getId();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
        // 1080*3/5 = 648 px, whereas 3/5 alone would truncate to 0.
        imageView.getLayoutParams().height=screenWidth*3/5;
        ViewGroup.MarginLayoutParams spacemp=(ViewGroup.MarginLayoutParams)space.getLayoutParams();
        spacemp.height=screenWidth*3/5;
        space.setLayoutParams(spacemp);
        ViewGroup.MarginLayoutParams vp=(ViewGroup.MarginLayoutParams)vp_banners.getLayoutParams();
        vp.height=screenWidth*3/5;
        vp_banners.setLayoutParams(vp);

        // Keep the enclosing scrolling containers from stealing the banner swipe
        vp_banners.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Assumes that the container which must stop intercepting sits exactly four
                // ancestors above the pager; changing the layout nesting changes which view gets
                // the request. Returning false still lets the pager handle the touch itself.
                view.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posting defers the work until the layout is attached, so the refresh spinner actually
        // shows; both requests then run at the same time.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getColections();
                getBanners();
            }
        });
        // Pull-to-refresh is enabled only while the pager is idle, so a banner drag that drifts
        // vertically does not start a refresh.
        vp_banners.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int state) {
                enableDisableSwipeRefresh( state == ViewPager.SCROLL_STATE_IDLE );
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lstCollection!=null && lstCollection.size()>0 && lstCollection.get(0).getSeasons()!=null && lstCollection.get(0).getSeasons().size()>0){
                    // Opens the same first post that loadCollectionWidgets shows as the header
                    // image; a first collection without seasons has none.
                    SeasonsCollection collection=lstCollection.get(0).getSeasons().get(0);
                    if (collection!=null) {
                      Posts posts = collection.getPosts();
                        if (posts!=null)showPosts(posts);
                    }
                }
            }
        });

        // Keeps the indicator dot in step with the selected banner page.
        vp_banners.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
            @Override
            public void onPageScrollStateChanged(int state){}
        });
        Log.d("rootView", "rootView view created getColections "+category_id);
    }

    private void enableDisableSwipeRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * The connectivity check runs first, and only on success is the request sent; on failure the
     * spinner stops and the no-internet screen is shown instead.
     */
    private void getColections() {
        new CheckNetworkConnection(mActivity, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getColectionsAN();
            }
            @Override
            public void onConnectionFail(final String msg) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utility.showNoInternetScreen(mActivity);
            }
        }).execute();

    }
    /**
     * Builds a body with the single key getCollection holding a JSON string; for example, category
     * "7" and user "42" give category_id "7" and user_id "42" next to secKey.
     */
    private void getColectionsAN() {
        mSwipeRefreshLayout.setRefreshing(true);
        Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Visible");
        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> body = new HashMap<>();
        // user_id is left out when the session has no id, which gives the anonymous form of the
        // request.
        if (ID != null && ID.length()>0) {
           body.put("getCollection", "{\"secKey\":\"SEC_KEY_PLACEHOLDER\",\"category_id\":\""+category_id+"\",\"user_id\":\""+ID+"\"}");

        } else {
            body.put("getCollection", "{\"secKey\":\"SEC_KEY_PLACEHOLDER\",\"category_id\":\""+category_id+"\"}");
        }
        connectorTransfer.setRequestBodyMap(body);
        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int httpCode, Object responseData) {
                try {
                    // Only a 200 response with a body is parsed, and it must be a JSON object with
                    // success equal to 1 and a data field holding a JSON array of collections.
                    if (httpCode == 200 && responseData != null) {
                        JSONObject object = new JSONObject(responseData.toString());
                        if (object.has("success") && object.getInt("success")==1) {
                            String data = object.getString("data");
                            // Gson builds an ArrayList for a List type, which fits the field; a
                            // data value of "[]" yields an empty list and the no-data toast.
                            lstCollection = new Gson().fromJson(data, new TypeToken<List<Collection>>() {}.getType());
                            if (lstCollection != null && lstCollection.size() != 0) {
                                loadCollectionWidgets();
                            } else {
                                Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Every failure branch shows the toast only if no collections are
                            // loaded, so a failed refresh quietly keeps the old list on screen.
                            if (lstCollection==null || lstCollection.size()==0){
                                Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        if (lstCollection==null || lstCollection.size()==0){
                            Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        }
                    }


                } catch (Exception ex) {
                    if (lstCollection==null || lstCollection.size()==0){
                        Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    }
                }
                // Placed after the try so that the spinner stops on every success-callback
                // outcome, including parse errors.
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone");

            }

            @Override
            public void onProgressUpdate(Object progressData) {
            }

            @Override
            public void onError(int httpCode, String message, String caller) {
                // Every transport error is reported as a lost connection, whatever httpCode holds.
                Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone onError");
            }
        }).execute();

    }

    /**
     * Unlike getColections, this makes no connectivity check and never touches the spinner; it
     * runs only from the posted first load, not on refresh or on a category change.
     */
    private void getBanners() {

        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> body = new HashMap<>();
        if (ID != null && ID.length()>0) {
            body.put("getBanners", "{\"secKey\":\"SEC_KEY_PLACEHOLDER\",\"category_id\":\""+category_id+"\",\"user_id\":\""+ID+"\"}");

        } else {
            body.put("getBanners", "{\"secKey\":\"SEC_KEY_PLACEHOLDER\",\"category_id\":\""+category_id+"\"}");
        }
        connectorTransfer.setRequestBodyMap(body);
        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int httpCode, Object responseData) {
                try {
                    if (httpCode == 200 && responseData != null) {
                        JSONObject object = new JSONObject(responseData.toString());
                        if (object.has("success") && object.getInt("success")==1) {
                            String data = object.getString("data");
                            ArrayList<Posts> banners = new Gson().fromJson(data, new TypeToken<List<Posts>>() {}.getType());
                            // A non-empty list shows the carousel and indicator and hides the
                            // static image; a fresh adapter is set each time, so no change
                            // notification is needed.
                            if (banners != null && banners.size() != 0) {
                                vp_banners.setVisibility(View.VISIBLE);
                                pageIndicatorView.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                                lstBanners.clear();
                                lstBanners.addAll(banners);
                                BannerPagerAdapter adapter=new BannerPagerAdapter();
                                vp_banners.setAdapter(adapter);
                                vp_banners.setCurrentItem(0);
                                pageIndicatorView.setCount(lstBanners.size());
                                pageIndicatorView.setSelection(0);
                            } else {
                                // Any other outcome (empty list, success not equal to 1, a non-200
                                // status, a parse error or a transport error) falls back to the
                                // static header image.
                                imageView.setVisibility(View.VISIBLE);
                                vp_banners.setVisibility(View.GONE);
                                pageIndicatorView.setVisibility(View.GONE);
                            }
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            vp_banners.setVisibility(View.GONE);
                            pageIndicatorView.setVisibility(View.GONE);
                        }

                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        vp_banners.setVisibility(View.GONE);
                        pageIndicatorView.setVisibility(View.GONE);
                    }


                } catch (Exception ex) {
                    imageView.setVisibility(View.VISIBLE);
                    vp_banners.setVisibility(View.GONE);
                    pageIndicatorView.setVisibility(View.GONE);

                }
            }

            @Override
            public void onProgressUpdate(Object progressData) {
            }

            @Override
            public void onError(int httpCode, String message, String caller) {
                imageView.setVisibility(View.VISIBLE);
                vp_banners.setVisibility(View.GONE);
                pageIndicatorView.setVisibility(View.GONE);
            }
        }).execute();

    }

    /**
     * Sets a new adapter and layout manager on every load, then takes the header image from the
     * first post of the first season of the first collection. It tries the thumbnail first, then
     * image_url, then a YouTube thumbnail. For example, with both image fields empty, source
     * "youtube" and an extracted id of abc, the URL becomes img.youtube.com/vi/abc/0.jpg and the
     * post's videoId is set to abc.
     */
    private void loadCollectionWidgets(){

        try {
            Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone loadCollectionWidgets");
            collectionAdapter = new CollectionAdapter(mActivity, lstCollection);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            recycleView.setLayoutManager(mLayoutManager);
            recycleView.setAdapter(collectionAdapter);

            // Throws if the first collection has no seasons or no post. The catch below swallows
            // this: the list is already attached and shows, but the header image is left
            // unchanged.
            Posts posts=lstCollection.get(0).getSeasons().get(0).getPosts();
            String imgUrl=posts.getThump_image();
            if (imgUrl==null||imgUrl.isEmpty())imgUrl=posts.getImage_url();
            if (imgUrl==null||imgUrl.isEmpty()) {
                if ("youtube".equals(posts.getSource())){
                    String youTubeId=Utility.getInstance().extractYoutubeId(posts.getVideos());
                    if (youTubeId!=null && youTubeId.length()>0){
                        lstCollection.get(0).getSeasons().get(0).getPosts().setVideoId(youTubeId);
                        imgUrl="https://img.youtube.com/vi/" + youTubeId + "/0.jpg";
                    }

                }
            }
            Log.d("mSwipeRefreshLayout", "mSwipeRefreshLayout Gooone loadCollectionWidgets "+imgUrl);

            // When every source is empty, nothing is loaded and the image keeps what it showed
            // before.
            if (imgUrl!=null && imgUrl.length()>0){
                            Glide.with(mContext)
                                    .load(imgUrl)
                                    .into(imageView);
                    Glide.with(mContext)
                            .load(imgUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                                    .into(imageView);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Before the view exists, only the id is stored, and the posted first load in onViewCreated
     * picks it up. Afterwards, only collections reload; banners keep the previous category's set.
     */
    public void setCateGoryId(String categoryId){

        category_id=categoryId;
        if (rootView!=null){
            Log.d("rootView", "rootView "+category_id);
            getColections();
        }

    }

    /**
     * Pull-to-refresh reloads collections only; banners stay as first loaded.
     */
    @Override
    public void onRefresh() {
        getColections();
    }
    /**
     * Each page inflates row_banners and shows that banner's image with Picasso, center-cropped to
     * fit. Tapping the page opens that banner's post.
     */
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View container, final int position) {
            final ImageView im;
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_banners, null);
            ((ViewPager) container).addView(view, 0);
            im=view.findViewById(R.id.image_banners);

            final String imgUrl=lstBanners.get(position).getBanner_image();
            // A missing URL leaves the page showing only the layout, with no placeholder applied.
            if (imgUrl!=null && !imgUrl.isEmpty()){

                Picasso.with(mContext)
                        .load(imgUrl)
                        .placeholder(R.color.transparent)
                        .centerCrop()
            .fit()
                        .into(im);
            }
            im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Reads lstBanners at click time rather than capturing the post,
                                // so it opens whatever sits at this index when the tap happens.
                                showPosts(lstBanners.get(position));
                        }
                    });

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count follows lstBanners, which is refilled only just before a new adapter is
            // set.
            return lstBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }


    }

    /**
     * Copies the post's fields into intent extras for PostDetailActivity. The key strings,
     * spellings included, are what the receiver looks up, so renaming one here alone loses that
     * value there.
     */
    private void showPosts(final Posts selectePost) {
        Intent openMedia = new Intent(mContext, PostDetailActivity.class);
        openMedia.putExtra("season_id", selectePost.getSeason_id());
        openMedia.putExtra("seaon_name", selectePost.getSeason_name());
        openMedia.putExtra("seaon_name_en", selectePost.getSeason_name_en());

        openMedia.putExtra("serial_name", selectePost.getSerial_name());
        openMedia.putExtra("serial_name_en", selectePost.getSerial_name_en());
        openMedia.putExtra("image_url", selectePost.getImage_url());
        try {
            // Recomputes videoId from the video field before sending it. If extraction throws, the
            // error is logged and the post keeps its earlier videoId, such as one set by
            // loadCollectionWidgets.
            selectePost.setVideoId(Utility.getInstance().extractYoutubeId(selectePost.getVideos()));
        } catch (Exception e){
            e.printStackTrace();
        }
        openMedia.putExtra("video_id", selectePost.getVideoId());
        openMedia.putExtra("is_premium", selectePost.getIs_premium());
        openMedia.putExtra("video_url", selectePost.getVideos());


        openMedia.putExtra("post_id", selectePost.getPost_id());
        openMedia.putExtra("post_title", selectePost.getPost_title());
        openMedia.putExtra("post_title_en", selectePost.getPost_title_en());
        openMedia.putExtra("post_date", selectePost.getPost_date());
        openMedia.putExtra("isFavourite", selectePost.getIsFavourite());
        openMedia.putExtra("isLike", selectePost.getIsLike());
        openMedia.putExtra("likeCount", selectePost.getLikeCount());
        openMedia.putExtra("commentsCount", selectePost.getCommentsCount());
        openMedia.putExtra("allow_comments", selectePost.getAllow_comments());
        openMedia.putExtra("source", selectePost.getSource());
        openMedia.putExtra("thump_image", selectePost.getThump_image());

        // Started from the context cached in AppFragment.onCreate rather than from the activity.
        mContext.startActivity(openMedia);
    }

}
