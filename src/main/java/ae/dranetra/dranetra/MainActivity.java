/*
 * The app's main screen builds a tab bar and view pager from a menu list fetched over HTTP, with a
 * sliding grid of sub-menus for the current tab, a navigation drawer that changes with sign-in
 * state, a subscription banner and two language switches. onCreate wires the views, then
 * getCategories checks the network and calls getCategoriesAN, which parses the list into
 * lstCategories and hands it to loadMainMenus and loadSubMenus. lstCategories is shared by the
 * pager adapter, the tab setup, the page listener and the event handler, so all of them index the
 * same list by tab position. show_submenu records whether the sub-menu popup is open, and
 * active_pager_position remembers the last content page so the pager can go back to it after live
 * video. Changing language writes the session flag and restarts from SplashActivity, and
 * attachBaseContext then loads resources in the new locale.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.adapter.SubMenuAdapter;
import ae.dranetra.dranetra.connector.ConnectorTransfer;
import ae.dranetra.dranetra.connector.ContentType;
import ae.dranetra.dranetra.connector.HTTPActionType;
import ae.dranetra.dranetra.connector.HTTPConnector;
import ae.dranetra.dranetra.connector.ServiceResponse;
import ae.dranetra.dranetra.fragments.CollectioFragment;
import ae.dranetra.dranetra.fragments.LiveStreamFragment_dummy;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.model.Category;
import ae.dranetra.dranetra.model.Users;
import ae.dranetra.dranetra.utils.CheckNetworkConnection;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;
import ae.dranetra.dranetra.utils.widgets.TintableButton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.handler.EventHandler;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Many fields are plain view references filled in onCreate; the ones carrying state between
 * callbacks are lstCategories, lstSubMenusSelectes, show_submenu, active_pager_position and
 * mEventHandler.
 */
public class MainActivity extends AppCompatActivity {
    Context mContext;
    ProgressBar pbMain;
    private TextView tv_arabic;
    View cLPopup;
    TintableButton imgSearch;
    private TextView tv_english;
    LinearLayout lvContent;
    private Typeface tfLight, tfMedium;
    TabLayout tabs_falcon;
    RelativeLayout rvPopupCloseLayout;
    GridView gridView;
    ActionBar mActionBar;
    private Drawable oldBackground = null;
    /**
     * The initial color of the coloring chrome
     */
    private int currentColor = 0xFF000000;
    private final Handler handler = new Handler();

    /**
     * Grid adapter for the sub-menu popup; its data is swapped through updateData whenever a
     * category's sub categories are to be shown.
     */
    SubMenuAdapter sub_menu_adapter;
    ImageView imgMenu;
    private ViewPager pager;
    /**
     * Starts empty, so the pager adapter counts zero pages until getCategoriesAN replaces the
     * whole field with the parsed list.
     */
    List<Category> lstCategories = new ArrayList<>();
    /**
     * Points at the sub_category list of the category shown in the popup; the grid click handler
     * indexes this same list, so the list and the adapter's data must stay in step.
     */
    List<Category> lstSubMenusSelectes = new ArrayList<>();
    /**
     * Index of the last page that was not live_tv; starts at 0, the first page loadMainMenus
     * selects.
     */
    int active_pager_position = 0;
    /**
     * Read again from the session before each check, because login or registration can change it
     * while this activity is alive.
     */
    String ID = null;
    RelativeLayout rv_no_ad_view;
    ImageView img_no_ad_view, img_menu_close_no_ad;
    Button btnSubscribe;
    int user_subscription_status;
    private MyPagerAdapter adapter;
    View rootView;
    Animation slide_up_out;

    /**
     * Runs before onCreate, so every string and layout this activity loads comes from a context
     * wrapped in the locale picked from the session's Arabic flag ("ar" when set, "en" otherwise).
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale newLocale = new Locale(SessionContext.getInstance().isArabic() ? "ar" : "en");
        Context context = ContextWrapper.wrap(newBase, newLocale);
        super.attachBaseContext(context);
    }

    /**
     * The two values show_submenu can take; they are also passed as the second argument of
     * mEventHandler.showPopup to ask for hide or show.
     */
    private static final int HIDE_SUB_MENU = 0;
    private static final int SHOW_SUB_MENU = 1;
    private int show_submenu = HIDE_SUB_MENU;
    TextView tv_user_name;
    /**
     * Width in pixels; onCreate uses it for the banner height and the drawer width.
     */
    int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();

        tabs_falcon = (TabLayout) findViewById(R.id.tabs_falcon);
        pager = (ViewPager) findViewById(R.id.pager);
        // Tabs are linked to the pager before any adapter exists; loadMainMenus links them again
        // once the adapter is set, which creates one tab per category.
        tabs_falcon.setupWithViewPager(pager);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // The handler must exist before setTabFalcon adds its tab listener, because that listener
        // calls mEventHandler.showPopup.
        initiateHandler();
        mContext = this;
        gridView = (GridView) findViewById(R.id.gridview);

        // The adapter starts on the still-empty list; loadSubMenus later gives it real data.
        sub_menu_adapter = new SubMenuAdapter(this, lstSubMenusSelectes);
        gridView.setAdapter(sub_menu_adapter);

        cLPopup = findViewById(R.id.cLPopup);
        lvContent = (LinearLayout) findViewById(R.id.lvContent);

        rvPopupCloseLayout = (RelativeLayout) findViewById(R.id.rvPopupCloseLayout);
        pbMain = (ProgressBar) findViewById(R.id.pbMain);
        imgSearch = (TintableButton) findViewById(R.id.imgSearch);
        tv_english = (TextView) findViewById(R.id.tv_english);
        tv_arabic = (TextView) findViewById(R.id.tv_arabic);
        img_menu_close_no_ad = (ImageView) findViewById(R.id.img_menu_close_no_ad);
        rv_no_ad_view = (RelativeLayout) findViewById(R.id.rv_no_ad_view);
        img_no_ad_view = (ImageView) findViewById(R.id.img_no_ad_view);
        btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
        btnSubscribe.setTypeface(tfLight);
        ID = SessionContext.getInstance().getId();
        // The subscription status also decides, in updateNavigationWidgets, whether the drawer
        // offers the premium trial.
        user_subscription_status = SessionContext.getInstance().getUser_subscription_status();


        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A signed-in user goes straight to SubscribeActivity. Anyone else is sent to
                // login with REQUEST_LOGIN, and onActivityResult then opens SubscribeActivity once
                // they have signed in.
                ID = SessionContext.getInstance().getId();
                if (ID != null && ID.length() > 0) {
                    Intent intent = new Intent(mContext, SubscribeActivity.class);
                    startActivity(intent);
                    rv_no_ad_view.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, Constants.REQUEST_LOGIN);
                }
            }
        });

        // Keep the banner's 621x929 aspect ratio at full screen width
        img_no_ad_view.getLayoutParams().height = screenWidth * 929 / 621;
        // The banner image is looked up by name at run time, one resource for Arabic and one for
        // English.
        if (SessionContext.getInstance().isArabic()) {
            int resId = getResources().getIdentifier("no_ad_bg", "mipmap", getPackageName());
            Glide.with(this).load(resId).into(img_no_ad_view);
        } else {
            int resId = getResources().getIdentifier("no_ad_bg_english", "mipmap", getPackageName());
            Glide.with(this).load(resId).into(img_no_ad_view);
        }
        // The drawer is sized to a fraction of the screen width before its contents are filled in.
        NavigationView navigationView = (NavigationView) findViewById(R.id.shitstuff);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setUpNavigationView(navigationView, screenWidth);
        // Fills and wires the drawer now, and again each time the drawer is opened, so it follows
        // sign-in changes.
        updateNavigationWidgets();
        // Asynchronous: the pager and tabs are built only when the menu response arrives.
        getCategories();
        ID = SessionContext.getInstance().getId();
        // The profile refresh is sent only when the session holds a non-empty user id.
        if (ID != null && ID.length() > 0) {
            getProfileStatus(ID);
        }

        tv_english.setTypeface(tfMedium);
        tv_arabic.setTypeface(tfMedium);


        // The current language's label is disabled and gray and the other is enabled and white, so
        // a tap can only switch to the other language.
        if (SessionContext.getInstance().isArabic()) {
            tv_arabic.setEnabled(false);
            tv_arabic.setClickable(false);
            tv_english.setClickable(true);
            tv_english.setEnabled(true);
            tv_arabic.setTextColor(getResources().getColor(R.color.gray));
            tv_english.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv_arabic.setEnabled(true);
            tv_arabic.setClickable(true);
            tv_english.setClickable(false);
            tv_english.setEnabled(false);
            tv_arabic.setTextColor(getResources().getColor(R.color.white));
            tv_english.setTextColor(getResources().getColor(R.color.gray));
        }

        // Closing the banner only hides it; tapping the drawer's premium row makes it visible
        // again.
        img_menu_close_no_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv_no_ad_view.setVisibility(View.GONE);
            }
        });

        // finishAffinity closes this activity and the ones below it in the task, so the whole UI
        // is rebuilt from SplashActivity under the new locale that attachBaseContext reads.
        tv_arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionContext.getInstance().setIsArabic(true);
                Utility.getInstance().setLocale("ar");
                Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });

        // Mirror of the Arabic switch: sets the flag to false and restarts the same way.
        tv_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionContext.getInstance().setIsArabic(false);
                Utility.getInstance().setLocale("en");
                Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });

        // Loaded once and reused by every slideoutContent call; the listener added below hides the
        // popup when it ends.
        slide_up_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_sub_menu);

        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        try {
            // rootView is the content view used as the anchor for the no-internet snackbar in
            // getCategories.
            rootView = findViewById(android.R.id.content);
        } catch (Exception e) {
        }
        mActionBar = getSupportActionBar();
        mActionBar.hide();
        changeColor(currentColor);

        // Opens the tapped sub category in SeasonsActivity with its id and its name in the current
        // language, then hides the popup at once without the slide-out animation.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Category category = lstSubMenusSelectes.get(position);
                Intent intent = new Intent(mContext, SeasonsActivity.class);
                intent.putExtra("category_id", category.getCategory_id());
                intent.putExtra("category_name", SessionContext.getInstance().isArabic() ? category.getName() : category.getName_en());
                mContext.startActivity(intent);
                cLPopup.setVisibility(View.GONE);
            }
        });

        imgSearch.setClickListener(new AppInterface() {
            @Override
            public void onCallback(Object... data) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                mContext.startActivity(intent);
            }
        });

        // The drawer is refreshed only when it opens, so sign-in changes made elsewhere show the
        // next time it is opened.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer_layout.isDrawerOpen(Gravity.START)) {
                    drawer_layout.closeDrawer(Gravity.START);
                } else {
                    drawer_layout.openDrawer(Gravity.START);
                    updateNavigationWidgets();

                }
            }
        });

        // Tapping the close area starts the slide-out; the popup itself is hidden later, when
        // slide_up_out ends.
        rvPopupCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideoutContent();
            }
        });

        slide_up_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the popup only after the slide-up has finished, so it stays visible while
                // it animates out.
                if (cLPopup != null) {
                    cLPopup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Looks up every drawer view on each call, shows or hides rows and picks typefaces by whether
     * the session holds a user id, and sets the click listeners again. setOnClickListener replaces
     * a view's earlier listener, so repeated calls from the menu button do not stack handlers. It
     * also stores tv_user_name in a field for updateUserDisplayName.
     */
    private void updateNavigationWidgets() {
        TextView tv_welcome = (TextView) findViewById(R.id.tv_welcome);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        TextView tryAldafrahsub = (TextView) findViewById(R.id.try_dranetra);
        TextView tv_premium = (TextView) findViewById(R.id.tv_premium);
        TextView tv_TV_guide = (TextView) findViewById(R.id.tv_tv_grid);
        TextView tv_my_favourite = (TextView) findViewById(R.id.tv_my_favourite);
        TextView tv_watch_list = (TextView) findViewById(R.id.tv_watch_history);
        TextView tv_sign_in = (TextView) findViewById(R.id.tv_sign_in);
        TextView tv_sign_up = (TextView) findViewById(R.id.tv_sign_up);
        TextView tv_contact_us = (TextView) findViewById(R.id.tv_contact_us);
        TextView tv_my_account = (TextView) findViewById(R.id.tv_my_account);
        TextView tv_channel_policy = (TextView) findViewById(R.id.tv_channel_policy);
        TextView tv_faq = (TextView) findViewById(R.id.tv_faq);
        TextView tv_terms_and_condition = (TextView) findViewById(R.id.tv_terms_and_condition);
        TextView tv_sign_out = (TextView) findViewById(R.id.tv_sign_out);
        TextView tv_share_it = (TextView) findViewById(R.id.tv_share_it);
        ImageView img_menu_close = (ImageView) findViewById(R.id.img_menu_close);
        ImageView img_twitter = (ImageView) findViewById(R.id.img_twitter);
        ImageView img_insta = (ImageView) findViewById(R.id.img_insta);
        ImageView img_facebook = (ImageView) findViewById(R.id.img_facebook);
        LinearLayout lvTryPremium = (LinearLayout) findViewById(R.id.lvTryPremium);
        LinearLayout lv_tv_grid = (LinearLayout) findViewById(R.id.lv_tv_grid);
        LinearLayout lv_my_favourite = (LinearLayout) findViewById(R.id.lv_my_favourite);
        LinearLayout lv_watch_list = (LinearLayout) findViewById(R.id.lv_watch_history);

        LinearLayout lv_sign_in = (LinearLayout) findViewById(R.id.lv_sign_in);
        LinearLayout lv_sign_up = (LinearLayout) findViewById(R.id.lv_sign_up);
        LinearLayout lv_contact_us = (LinearLayout) findViewById(R.id.lv_contact_us);
        LinearLayout lv_my_account = (LinearLayout) findViewById(R.id.lv_My_account);
        LinearLayout lv_channel_policy = (LinearLayout) findViewById(R.id.lv_channel_policy);
        LinearLayout lv_faq = (LinearLayout) findViewById(R.id.lv_faq);
        LinearLayout lv_terms_and_condition = (LinearLayout) findViewById(R.id.lv_terms_and_condition);
        LinearLayout lv_sign_out = (LinearLayout) findViewById(R.id.lv_sign_out);

        // The terms and privacy rows open their pages in a custom tab through Utility and, unlike
        // most rows, leave the drawer open.
        lv_terms_and_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.redirectUsingCustomTab("https://media.example/terms-and-conditions/", MainActivity.this);
            }
        });
        lv_terms_and_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.redirectUsingCustomTab("https://media.example/terms-and-conditions/", MainActivity.this);
            }
        });
        // Most rows start their screen and then close the drawer, so coming back shows the main
        // screen.
        lv_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FAQActivity.class);
                startActivity(intent);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });
        lv_channel_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.redirectUsingCustomTab("https://media.example/privacy-policy/", MainActivity.this);
            }
        });

        img_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openTwitter(MainActivity.this);
            }
        });

        img_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openFacebbokUrl(MainActivity.this);
            }
        });

        img_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openInstagram(MainActivity.this);
            }
        });

        img_menu_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

        // Sign-out goes through AlertViewActivity, started for a result with request code 1.
        lv_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AlertViewActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Signed in: account rows are shown, sign-in and sign-up are hidden, and every label uses
        // the medium typeface. The premium trial row appears only while the subscription status is
        // 0 or less.
        String id = SessionContext.getInstance().getId();
        if (id != null && id.length() > 0) {
            updateUserDisplayName();
            if (SessionContext.getInstance().getUser_subscription_status() > 0) {
                lvTryPremium.setVisibility(View.GONE);
            } else {
                lvTryPremium.setVisibility(View.VISIBLE);
            }
            lv_tv_grid.setVisibility(View.VISIBLE);
            tv_welcome.setVisibility(View.VISIBLE);
            lv_my_favourite.setVisibility(View.VISIBLE);
            lv_watch_list.setVisibility(View.VISIBLE);
            lv_sign_out.setVisibility(View.VISIBLE);
            lv_my_account.setVisibility(View.VISIBLE);
            lv_sign_in.setVisibility(View.GONE);
            lv_sign_up.setVisibility(View.GONE);


            tryAldafrahsub.setTypeface(tfMedium);
            tv_sign_in.setTypeface(tfMedium);
            tv_sign_up.setTypeface(tfMedium);
            tv_welcome.setTypeface(tfMedium);
            tv_user_name.setTypeface(tfMedium);
            tv_premium.setTypeface(tfMedium);
            tv_TV_guide.setTypeface(tfMedium);
            tv_watch_list.setTypeface(tfMedium);
            tv_my_favourite.setTypeface(tfMedium);
            tv_contact_us.setTypeface(tfMedium);
            tv_my_account.setTypeface(tfMedium);
            tv_channel_policy.setTypeface(tfMedium);
            tv_faq.setTypeface(tfMedium);
            tv_terms_and_condition.setTypeface(tfMedium);
            tv_sign_out.setTypeface(tfMedium);
            tv_share_it.setTypeface(tfMedium);
        } else {
            // Signed out: the reverse. Only sign-in, sign-up and the premium row are shown, and
            // all labels except the welcome and name use the light typeface.
            lvTryPremium.setVisibility(View.VISIBLE);
            tv_welcome.setVisibility(View.GONE);
            lv_tv_grid.setVisibility(View.GONE);
            lv_my_favourite.setVisibility(View.GONE);
            lv_watch_list.setVisibility(View.GONE);
            lv_sign_out.setVisibility(View.GONE);
            lv_my_account.setVisibility(View.GONE);
            lv_sign_in.setVisibility(View.VISIBLE);
            lv_sign_up.setVisibility(View.VISIBLE);


            tryAldafrahsub.setTypeface(tfLight);
            tv_sign_in.setTypeface(tfLight);
            tv_sign_up.setTypeface(tfLight);
            tv_welcome.setTypeface(tfMedium);
            tv_user_name.setTypeface(tfMedium);
            tv_premium.setTypeface(tfLight);
            tv_TV_guide.setTypeface(tfLight);
            tv_watch_list.setTypeface(tfLight);
            tv_my_favourite.setTypeface(tfLight);
            tv_contact_us.setTypeface(tfLight);
            tv_my_account.setTypeface(tfLight);
            tv_channel_policy.setTypeface(tfLight);
            tv_faq.setTypeface(tfLight);
            tv_terms_and_condition.setTypeface(tfLight);
            tv_sign_out.setTypeface(tfLight);
            tv_share_it.setTypeface(tfLight);
        }
        // The premium row does not start an activity: it closes the drawer and shows the
        // subscription banner, whose button then decides between login and subscription.
        lvTryPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer_layout.closeDrawer(Gravity.START);
                rv_no_ad_view.setVisibility(View.VISIBLE);
            }
        });

        lv_tv_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TVGuideActivity.class);
                startActivity(intent);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

        // Favourites and watch history share FavouriteActivity; the isWatchList extra (false here,
        // true below) picks which list it shows.
        lv_my_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FavouriteActivity.class);
                intent.putExtra("isWatchList", false);
                startActivity(intent);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

        lv_watch_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FavouriteActivity.class);
                intent.putExtra("isWatchList", true);
                startActivity(intent);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

        // Started without a result, so the REQUEST_LOGIN branch of onActivityResult does not run
        // from here; the drawer catches up when it is next opened.
        lv_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

        lv_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

        // Started for REQUEST_MY_ACCOUNT so that onActivityResult can refresh the displayed name
        // afterwards.
        lv_my_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyAccountActivity.class);
                startActivityForResult(intent, Constants.REQUEST_MY_ACCOUNT);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

        lv_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ContactUsActivity.class);
                startActivity(intent);
                drawer_layout.closeDrawer(Gravity.START);
            }
        });

    }

    /**
     * Prefers the first name, then the display name, then an empty string; for example, a null
     * first name and display name "Sam" show "Sam". Does nothing until updateNavigationWidgets has
     * set tv_user_name.
     */
    private void updateUserDisplayName() {
        if (tv_user_name != null) {
            String userName = SessionContext.getInstance().getDisplayName();
            String userFirstName = SessionContext.getInstance().getFirstName();
            tv_user_name.setText(userFirstName == null ? (userName == null ? "" : userName) : userFirstName);
        }
    }

    /**
     * Sends a POST whose url-encoded body has one pair: the action name as key and a JSON string
     * with the key and user id as value. A non-empty JSON array in the reply is parsed as a list
     * of Users, and the first entry is saved through Utility.saveUserData. The progress bar is
     * hidden on both success and error.
     */
    protected void getProfileStatus(String user_id) {
        pbMain.setVisibility(View.VISIBLE);

        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> mapParams = new HashMap<>();
        String params = "{\"secKey\":\"SEC_KEY_PLACEHOLDER\",\"user_id\":\"" + user_id + "\"}";
        String actionName = "getProfileStatus";
        mapParams.put(actionName, params);
        connectorTransfer.setRequestBodyMap(mapParams);

        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseData) {
                if (statusCode == 200 && responseData != null) {
                    try {
                        Gson gson = new Gson();
                        // Gson maps the JSON array onto List<Users> through the TypeToken; a reply
                        // that is not an array throws, and the catch below leaves the saved user
                        // data as it was.
                        List<Users> arr = gson.fromJson(responseData.toString(), new TypeToken<List<Users>>() {
                        }.getType());
                        if (arr != null && arr.size() != 0) {
                            Users users = arr.get(0);
                            if (users != null) {
                                Utility.getInstance().saveUserData(users);
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(responseData.toString());
                            if (jsonObject.has("success")) {
                                jsonObject.getInt("success");
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
                pbMain.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(Object changedValue) {
            }

            @Override
            public void onError(int statusCode, String title, String message) {
                pbMain.setVisibility(View.GONE);
            }

        }).execute();
    }

    /**
     * Created in initiateHandler; of its callbacks only showPopup does anything, and the tab
     * listeners call it.
     */
    private EventHandler mEventHandler;

    private void initiateHandler() {
        mEventHandler = new EventHandler() {

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(String strMessage) {


            }

            // show_submenu is recorded before acting, so the tab listeners see the new state on
            // the next tap. Hiding runs slideoutContent. Showing, for a category that is not
            // live_tv, swaps the grid data to that category's sub categories, makes the popup
            // visible and then animates it in.
            @Override
            public void showPopup(int position, int subMenuState) {
                show_submenu = subMenuState;
                if (subMenuState == HIDE_SUB_MENU) {
                    slideoutContent();
                } else {
                    if (!lstCategories.get(position).getCategory_type().equals("live_tv")) {
                        lstSubMenusSelectes = lstCategories.get(position).getSub_category();
                        sub_menu_adapter.updateData(lstSubMenusSelectes);
                        cLPopup.setVisibility(View.VISIBLE);
                        slideDownContent();
                    }
                }
            }

        };
    }

    /**
     * lvContent runs a set of slide_up_out and a 500 ms fade from full to 0.2 opacity, and the
     * popup runs the same fade. The popup is still visible when this returns; the slide_up_out
     * listener hides it at the end.
     */
    private void slideoutContent() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slide_up_out);

        Animation fadeOut = new AlphaAnimation(1f, .2f);
        fadeOut.setDuration(500);
        set.addAnimation(fadeOut);

        cLPopup.startAnimation(fadeOut);
        lvContent.startAnimation(set);
    }

    /**
     * The reverse of slideoutContent: lvContent slides down and the popup fades from 0.02 to full
     * opacity over 500 ms. showPopup makes the popup visible before calling this.
     */
    private void slideDownContent() {
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        lvContent.startAnimation(slideDown);

        Animation fadeIn = new AlphaAnimation(0.02f, 1f);
        fadeIn.setDuration(500);
        cLPopup.startAnimation(fadeIn);
    }

    /**
     * Color.parseColor reads the view's tag as a color string such as "#FF0000" and throws
     * IllegalArgumentException for a string it does not know, so the tag must be set and well
     * formed.
     */
    public void onColorClicked(View v) {
        changeColor(Color.parseColor(v.getTag().toString()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentColor is saved so onRestoreInstanceState can apply the same color after the
        // activity is recreated.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_NO_INTERNET reloads the menu, and REQUEST_MY_ACCOUNT, started from My Account,
        // refreshes the name shown in the drawer.
        if (requestCode == Constants.REQUEST_NO_INTERNET) {
            getCategories();
        } else if (requestCode == Constants.REQUEST_MY_ACCOUNT) {
            updateUserDisplayName();
        } else if (requestCode == Constants.REQUEST_LIVE_STREAM) {
            if (pager != null) {
                pager.setCurrentItem(active_pager_position, true);
            }
        } else if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_REGISTER) {
            ID = SessionContext.getInstance().getId();
            user_subscription_status = SessionContext.getInstance().getUser_subscription_status();
            // Backing out of the login screen signed in nobody, and leads nowhere
            if (ID != null && ID.length() > 0) {
                Intent intent = new Intent(mContext, SubscribeActivity.class);
                startActivity(intent);
                if (rv_no_ad_view != null) {
                    rv_no_ad_view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads the menu only after CheckNetworkConnection reports a connection. On failure it shows a
     * snackbar at the top and the no-internet screen; a result that comes back with
     * REQUEST_NO_INTERNET makes onActivityResult call this again.
     */
    private void getCategories() {
        new CheckNetworkConnection(this, new CheckNetworkConnection.OnConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                getCategoriesAN();
            }

            @Override
            public void onConnectionFail(String msg) {
                Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.no_internet_connection), -1, -1);
                Utility.showNoInternetScreen(MainActivity.this);
            }
        }).execute();
    }

    /**
     * Needs one tab per category, which setupWithViewPager creates from the adapter's count,
     * because tab i is read from lstCategories.get(i). Each tab gets a custom view with the
     * localized name, and either a live icon for live_tv or a down arrow for categories with
     * sub-menus.
     */
    public void setTabFalcon() {
        for (int i = 0; i < tabs_falcon.getTabCount(); i++) {
            tabs_falcon.getTabAt(i).setCustomView(R.layout.view_custom_tab_text);
            TextView tv = (TextView) tabs_falcon.getTabAt(i).getCustomView().findViewById(R.id.txt_tab_name);
            if (SessionContext.getInstance().isArabic()) {
                tv.setText("" + lstCategories.get(i).getName());
            } else {
                tv.setText("" + lstCategories.get(i).getName_en());
            }
            ImageView img_live = (ImageView) tabs_falcon.getTabAt(i).getCustomView().findViewById(R.id.img_live);
            ImageView img_arrow_down = (ImageView) tabs_falcon.getTabAt(i).getCustomView().findViewById(R.id.img_arrow_down);
            if (lstCategories.get(i).getCategory_type().equals("live_tv")) {
                img_live.setVisibility(View.VISIBLE);
                img_arrow_down.setVisibility(View.GONE);
            } else {
                img_live.setVisibility(View.GONE);
                img_arrow_down.setVisibility(View.VISIBLE);
            }
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tv.setTypeface(tfMedium);
        }

        // Selecting another tab while the popup is open asks the handler to hide it; the state
        // check stops an extra slide-out when the popup is already closed.
        tabs_falcon.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (show_submenu == SHOW_SUB_MENU) {
                    mEventHandler.showPopup(tab.getPosition(), HIDE_SUB_MENU);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again toggles its sub menu
                if (show_submenu == HIDE_SUB_MENU) {
                    mEventHandler.showPopup(tab.getPosition(), SHOW_SUB_MENU);
                } else {
                    mEventHandler.showPopup(tab.getPosition(), HIDE_SUB_MENU);
                }
            }
        });
    }

    /**
     * Same request shape as getProfileStatus, with action "getMenu" and only the key. A 200 reply
     * with a non-empty array builds the pager and loads the first tab's sub-menus. An empty list,
     * another status code or a parse error shows "no data found", and onError shows the connection
     * message. The progress bar is hidden on every path.
     */
    protected void getCategoriesAN() {
        pbMain.setVisibility(View.VISIBLE);

        ConnectorTransfer connectorTransfer = new ConnectorTransfer();
        connectorTransfer.setActionType(HTTPActionType.POST);
        connectorTransfer.setRequestUrl(Constants.API_URL);
        connectorTransfer.setContentType(ContentType.APPLICATION_URL_ENCODED);
        Map<String, String> mapParams = new HashMap<>();
        String params = "{\"secKey\":\"SEC_KEY_PLACEHOLDER\"}";
        String actionName = "getMenu";
        mapParams.put(actionName, params);
        connectorTransfer.setRequestBodyMap(mapParams);

        new HTTPConnector(mContext, connectorTransfer, new ServiceResponse() {
            @Override
            public void onSuccess(int statusCode, Object responseData) {
                try {
                    if (statusCode == 200 && responseData != null) {
                        Gson gson = new Gson();
                        // Replaces the field with a new list object; the pager adapter and
                        // listeners read the field each time, so they see the new menu.
                        lstCategories = gson.fromJson(responseData.toString(), new TypeToken<List<Category>>() {
                        }.getType());
                        if (lstCategories != null && lstCategories.size() != 0) {
                            // Order matters: loadMainMenus builds the adapter and tabs from the
                            // list, and loadSubMenus(0) then prepares the grid for the first tab,
                            // the one loadMainMenus selects.
                            loadMainMenus();
                            loadSubMenus(0);
                        } else {
                            Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                }
                pbMain.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(Object changedValue) {
            }

            @Override
            public void onError(int statusCode, String title, String message) {
                Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                pbMain.setVisibility(View.GONE);
            }

        }).execute();
    }

    /**
     * Picks the sub categories at position when it is in range, or clears the current list
     * otherwise. For example, with three categories, position 0 gives the first one's list and
     * position 5 clears. Either way the grid adapter is updated.
     */
    private void loadSubMenus(int position) {
        if (lstCategories.size() > position) {
            lstSubMenusSelectes = lstCategories.get(position).getSub_category();
        } else {
            lstSubMenusSelectes.clear();
        }
        sub_menu_adapter.updateData(lstSubMenusSelectes);
    }

    /**
     * Creates a new adapter for each menu load, selects page 0, links the tabs again so their
     * count matches the list, and then styles them with setTabFalcon, which needs those tabs to
     * exist.
     */
    private void loadMainMenus() {

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        tabs_falcon.setupWithViewPager(pager);
        setTabFalcon();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (lstCategories.size() > position) {
                    // Selecting a live_tv page opens LiveVideoActivity instead of showing the
                    // page, and active_pager_position is not updated. When that activity returns
                    // with REQUEST_LIVE_STREAM, onActivityResult scrolls back to the last non-live
                    // page.
                    if (lstCategories.get(position).getCategory_type().equals("live_tv")) {
                        Intent intent = new Intent(mContext, LiveVideoActivity.class);
                        startActivityForResult(intent, Constants.REQUEST_LIVE_STREAM);
                    } else {
                        // Only non-live pages are remembered, so REQUEST_LIVE_STREAM always returns
                        // to a content page. The value is 0 until the user swipes.
                        active_pager_position = position;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Inner class that reads the activity's lstCategories field directly, so the page count and
     * titles follow whatever list that field holds.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return SessionContext.getInstance().isArabic() ? lstCategories.get(position).getName() : lstCategories.get(position).getName_en();
        }

        @Override
        public int getCount() {
            return lstCategories.size();
        }

        /**
         * FragmentPagerAdapter calls this only when it needs a fragment for a position it has not
         * made yet. live_tv categories get a LiveStreamFragment_dummy, and the others get a
         * CollectioFragment bound to the category id.
         */
        @Override
        public Fragment getItem(int position) {
            if (lstCategories.get(position).getCategory_type().equals("live_tv")) {
                return new LiveStreamFragment_dummy();
            } else {
                CollectioFragment collectioFragment = new CollectioFragment();
                collectioFragment.setCateGoryId(lstCategories.get(position).getCategory_id());
                return collectioFragment;
            }
        }

    }


    /**
     * Declared here but assigned in onCreate before setUpNavigationView and before any drawer
     * listener can run.
     */
    private DrawerLayout drawer_layout;

    /**
     * Sets the drawer width to three fifths of the screen using integer arithmetic, multiplying
     * first: 1080 px gives 3240 / 5 = 648, and 1081 px gives 3243 / 5 = 648 after truncation.
     */
    private void setUpNavigationView(NavigationView navigation_view, int screenWidth) {
        int new_width = screenWidth * 3 / 5;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigation_view.getLayoutParams();
        params.width = new_width;
        navigation_view.setLayoutParams(params);
    }

    private void changeColor(int newColor) {
    }

}
