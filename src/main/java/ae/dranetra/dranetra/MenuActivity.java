/*
 * Builds the side-menu screen, whose labels and actions depend on whether the session holds a user
 * ID. onCreate binds the views and applies the font, then calls loadUI. loadUI reads the session
 * to set isLogined and username, loadWidgetWithAccount relabels and shows or hides rows from that
 * flag, and callClickEvents wires the taps. Most navigation taps start another screen and finish
 * this one, so Back from there does not land on the menu. Call-us, the legal pages and the social
 * links leave it open. Logout opens a confirmation for result, and onActivityResult reruns loadUI
 * so the menu matches the session afterward.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class MenuActivity extends AppCompatActivity {

    private Context mContext;

    private ImageView imgWathLive, imgClose;
    private TextView tv0_tvUserName, tv1_tvGridTitle, tv2_tvLogin, tv3_tvRegister, tv1_tvCallUs, tv2_tvTermsCondn, tv3_tvPrivacyPolicy,tv3_tvLogout,tv4_tvMyAccount,tvFollowUs;
    private ImageView imgFB, imgTwit,imgInsta,imgGooglePls,imgYoutube;

    private String username,ID;
    /**
     * Set only by loadUI and read by both loadWidgetWithAccount and the click handlers, so labels
     * and actions always agree with the last session read.
     */
    private boolean isLogined;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale comes from the session's language flag: "ar" when it is set, otherwise "en".
        // It is wrapped into the base context before super so every resource this activity loads
        // resolves in that language.
        String language =  (SessionContext.getInstance().isArabic() ? "ar":"en" );
        Locale newLocale = new Locale(language);
        super.attachBaseContext(ContextWrapper.wrap(newBase,newLocale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        mContext = this;

        // Portrait is requested only below Android O (API 26); on O and later the orientation is
        // left as the manifest or system sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().hide();

        tv0_tvUserName = (TextView)findViewById(R.id.tv0_tvUserName);
        tv1_tvGridTitle = (TextView)findViewById(R.id.tv1_tvGridTitle);
        tv2_tvLogin = (TextView)findViewById(R.id.tv2_tvLogin);
        tv3_tvRegister = (TextView)findViewById(R.id.tv3_tvRegister);
        tv1_tvCallUs = (TextView)findViewById(R.id.tv1_tvCallUs);
        tv2_tvTermsCondn = (TextView)findViewById(R.id.tv2_tvTermsCondn);
        tv3_tvPrivacyPolicy = (TextView)findViewById(R.id.tv3_tvPrivacyPolicy);
        tvFollowUs = (TextView) findViewById(R.id.tvFollowUs);
        tv3_tvLogout = (TextView)findViewById(R.id.tv3_tvLogout);
        tv4_tvMyAccount = (TextView)findViewById(R.id.tv4_tvMyAccount);

        imgInsta = (ImageView)findViewById(R.id.imgInsta);
        imgYoutube = (ImageView)findViewById(R.id.imgYoutube);
        imgTwit = (ImageView)findViewById(R.id.imgTwit);
        imgGooglePls = (ImageView)findViewById(R.id.imgGooglePls);

        imgFB = (ImageView)findViewById(R.id.imgFB);
        imgWathLive = (ImageView)findViewById(R.id.imgWathLive);
        imgClose = (ImageView)findViewById(R.id.imgClose);

        // The medium face is applied to every menu label below.
        final Typeface tfMedium = Utility.getInstance().getTypefaceMedium();
        Utility.getInstance().getTypefaceLight();

        tv0_tvUserName.setTypeface(tfMedium);
        tv1_tvGridTitle.setTypeface(tfMedium);
        tv2_tvLogin.setTypeface(tfMedium);
        tv3_tvRegister.setTypeface(tfMedium);
        tv1_tvCallUs.setTypeface(tfMedium);
        tv2_tvTermsCondn.setTypeface(tfMedium);
        tv3_tvPrivacyPolicy.setTypeface(tfMedium);
        tv3_tvLogout.setTypeface(tfMedium);
        tv4_tvMyAccount.setTypeface(tfMedium);
        tvFollowUs.setTypeface(tfMedium);

        loadUI();
    }

    /**
     * Rebuilds the menu from the session and can run more than once (from onCreate and after
     * logout). Rerunning callClickEvents does not stack handlers, because setOnClickListener
     * replaces a view's previous listener.
     */
    private void loadUI(){

        ID  = SessionContext.getInstance().getId();

        // Logged in means a non-null, non-empty ID: "42" gives true, while null or "" gives false.
        // When logged out, username keeps any earlier value, but the row that would show it is
        // hidden.
        if(ID!=null && ID.length()>0){
            isLogined =true;
            username = SessionContext.getInstance().getDisplayName();
        }else{
            isLogined = false;
        }

        loadWidgetWithAccount();

        callClickEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the logout confirmation: refresh the menu for the current session
        if (requestCode == 1) {
            loadUI();
        }
    }

    /**
     * The same two rows serve both states: logged in, they read favourites and history; logged
     * out, they read login and register. The matching handlers branch on the same flag.
     */
    private void loadWidgetWithAccount(){
        if(isLogined){
            tv0_tvUserName.setVisibility(View.VISIBLE);
            // The welcome string and the display name are joined with one space, e.g. welcome + "
            // " + name.
            tv0_tvUserName.setText(getResources().getString(R.string.welcome)+ " "+username);
            tv2_tvLogin.setText(R.string.facourites);
            tv3_tvRegister.setText(R.string.history);

            tv4_tvMyAccount.setVisibility(View.VISIBLE);
            tv3_tvLogout.setVisibility(View.VISIBLE);

        }else{
            tv2_tvLogin.setText(R.string.login);
            tv3_tvRegister.setText(R.string.register);

            // Logged out hides the greeting, account and logout rows with GONE, so they also take
            // no layout space.
            tv0_tvUserName.setVisibility(View.GONE);
            tv4_tvMyAccount.setVisibility(View.GONE);
            tv3_tvLogout.setVisibility(View.GONE);
        }
    }

    private void callClickEvents() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgWathLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Opens the TV guide and finishes the menu, so Back from the guide does not return here.
        tv1_tvGridTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,TVGuideActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tv2_tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in, this row opens FavouriteActivity with isWatchList false; the row
                // below opens the same activity with true. Logged out, it opens the login screen.
                // Every branch finishes the menu.
                if (isLogined) {
                    Intent intent = new Intent(mContext, FavouriteActivity.class);
                    intent.putExtra("isWatchList",false);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        tv3_tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same activity as the row above, told by the isWatchList extra to show the
                // watch-list variant; logged out, it opens registration instead.
                if (isLogined) {
                    Intent intent = new Intent(mContext, FavouriteActivity.class);
                    intent.putExtra("isWatchList",true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        tv4_tvMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyAccountActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Unlike the other navigation rows, this one does not call finish, so Back from call-us
        // returns to the menu.
        tv1_tvCallUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CallUsActivity.class);
                startActivity(intent);
            }
        });
        // Both legal pages open in a custom tab through Utility, with this activity as the host
        // context.
        tv2_tvTermsCondn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.redirectUsingCustomTab("https://tv-portal.example/terms-and-conditions/",MenuActivity.this);
            }
        });
        tv3_tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.redirectUsingCustomTab("https://tv-portal.example/privacy-policy/",MenuActivity.this);
            }
        });
        // The social icons delegate to Utility helpers. YouTube and Twitter pass their URL from
        // here, while the Facebook, Google+ and Instagram helpers take only the activity.
        imgFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openFacebbokUrl(MenuActivity.this);
            }
        });
        imgGooglePls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openGPlus(MenuActivity.this);
            }
        });
        imgYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.youtube.com/user/examplechannel";
                Utility.openYoutube(MenuActivity.this,url);
            }
        });
        imgInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openInstagram(MenuActivity.this);
            }
        });
        imgTwit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openUrlExternal(MenuActivity.this,"https://twitter.com/examplehandle");
            }
        });
        tv3_tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu stays open and waits for the result, and request code 1 must match the
                // check in onActivityResult, which reloads the menu whatever the confirmation
                // returned.
                Intent intent = new Intent(mContext, AlertViewActivity.class);
                startActivityForResult(intent, 1);
            }
        });

    }
}
