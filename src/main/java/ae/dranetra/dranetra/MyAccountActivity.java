/*
 * Shows the account screen: the session user's name and avatar, rows that open the subscribe,
 * change-password and edit-profile screens, and an avatar tap that replaces the picture. Tapping
 * the avatar launches a gallery picker with request code 1, and onActivityResult hands the picked
 * Uri to uploadProfile. uploadProfile resolves the Uri to a file path, stops any upload with the
 * same ID and calls uploadImage with a delegate kept in uploadDelegate. uploadImage shows the
 * progress bar and starts a multipart upload. The delegate hides the bar on error or cancel; on
 * completion it shows the new picture and refreshes the user details before hiding the bar.
 */
package ae.dranetra.dranetra;

import ae.dranetra.dranetra.utils.Constants;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.handlers.AppInterface;
import ae.dranetra.dranetra.utils.ContextWrapper;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Locale;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

public class MyAccountActivity extends AppCompatActivity {

    private Context mContext;

    ImageView img_arrow_1, img_arrow_2;
    TextView tv_personal_info, tv_password,tv_premium, tv_info,try_dranetra,tv_displayName;
    Button btnSubscribe;

    /**
     * Root content view, used as the anchor for every snackbar on this screen.
     */
    private View rootView;
    private ProgressBar _pbLogin;
    private CircleImageView profile_image;

    private int apiProgress;
    // UploadService holds a delegate only weakly: this keeps the running upload's delegate alive
    private UploadStatusDelegate uploadDelegate;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language =  (SessionContext.getInstance().isArabic() ? "ar":"en" );
        Locale newLocale = new Locale(language);
        super.attachBaseContext(ContextWrapper.wrap(newBase,newLocale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account);
        mContext =this;

        try {
            rootView =  findViewById(android.R.id.content);
        } catch (Exception e) {
        }

        getSupportActionBar().hide();

        TextView tvHeader = (TextView)findViewById(R.id.tvHeader);
        tv_info = (TextView)findViewById(R.id.tv_info);
        try_dranetra = (TextView)findViewById(R.id.try_dranetra);
        tv_premium = (TextView)findViewById(R.id.tv_premium);
        tv_personal_info = (TextView)findViewById(R.id.tv_personal_info);
        tv_password = (TextView)findViewById(R.id.tv_password);
        tv_displayName = (TextView)findViewById(R.id.tv_displayName);
        btnSubscribe = (Button) findViewById(R.id.btnSubscribe);

        _pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);

        img_arrow_1 = (ImageView)findViewById(R.id.img_arrow_1);
        img_arrow_2 = (ImageView)findViewById(R.id.img_arrow_2);

        RelativeLayout rvPersonalInformation = (RelativeLayout)findViewById(R.id.rv_personel_information);
        RelativeLayout rvChangePassword = (RelativeLayout)findViewById(R.id.rv_change_password);

        final Typeface tfMedium = Utility.getInstance().getTypefaceMedium();
        final  Typeface  tfLight= Utility.getInstance().getTypefaceLight();

        tvHeader.setTypeface(tfMedium);
        tv_info.setTypeface(tfLight);
        try_dranetra.setTypeface(tfLight);
        tv_displayName.setTypeface(tfLight);
        tv_premium.setTypeface(tfMedium);
        tv_personal_info.setTypeface(tfMedium);
        tv_password.setTypeface(tfMedium);
        btnSubscribe.setTypeface(tfMedium);

        // The shown name is the first name, one space, then the last name from the session.
        String name = SessionContext.getInstance().getFirstName() +" " +SessionContext.getInstance().getLastName();

        tv_displayName.setText(name);

        ImageView imgBack  = (ImageView)findViewById(R.id.imgBack);

        // The back arrow and both row arrows are turned a half turn for every language except
        // Arabic, which keeps the drawables as drawn.
        if(!SessionContext.getInstance().isArabic()){
            imgBack.setRotation(180);
            img_arrow_1.setRotation(180);
            img_arrow_2.setRotation(180);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SubscribeActivity.class);
                startActivity(intent);
            }
        });

        rvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        rvPersonalInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,EditProfileActivity.class);
                startActivity(intent);
            }
        });

        // The picker opens only when Utility reports storage permission; otherwise the tap does
        // nothing here. Request code 1 routes the chosen image to the upload case in
        // onActivityResult.
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.isStoragePermissionGranted(MyAccountActivity.this)){
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 1);
                }
            }
        });

        loadProfileImage();
    }

    /**
     * Both branches drop Picasso's cached entry and load with memory and network caching off, so a
     * changed avatar at the same URL is fetched again instead of reusing the old bitmap. With a
     * null or empty URL, the bundled default image is shown.
     */
    private void loadProfileImage(){
        String url = SessionContext.getInstance().getUserUrl();
        if(url!=null && !url.isEmpty()){

            Picasso.with(MyAccountActivity.this).invalidate(url);
            Picasso.with(MyAccountActivity.this)
                    .load(url)
                    .placeholder(R.mipmap.user_default)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(profile_image);

        }else{
            Picasso.with(MyAccountActivity.this).invalidate(url);

            Picasso.with(MyAccountActivity.this)
                    .load(R.mipmap.user_default)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(profile_image);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    data.getData();
                }
                break;
            case 1:
                // Image picked from the gallery
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    uploadProfile(selectedImage);
                }
                break;
        }
    }
    /**
     * Hides the soft keyboard only when some view has focus, using that view's window token.
     */
    private void hideKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void uploadProfile(Uri uri) {
        // The upload takes an absolute file path, so the picked content Uri is turned into one by
        // reading the MediaStore DATA column of its first row.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(uri,  filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        // A provider that gives no file path (a cloud or document one) leaves nothing to upload
        if (picturePath == null) {
            Utility.ShowSnackBarTop(rootView, getResources().getString(R.string.request_cannot_be_processed), -1, -1);
            return;
        }

        final File file = new File(picturePath);

        // Uses the same upload ID ("avatar") that uploadImage passes to the request, so a new pick
        // stops a still-running avatar upload instead of running two side by side.
        UploadService.stopUpload("avatar");

        uploadImage(file, uploadDelegate = new UploadStatusDelegate() {
            @Override
            public void onProgress(Context context, UploadInfo uploadInfo) {
                // Progress is only logged; the visible indicator is the progress bar shown in
                // uploadImage.
                Log.e("uploadInfo","uploadInfo - "+uploadInfo.getProgressPercent());
            }

            // Called by the upload service and also directly by uploadImage when building or
            // starting the request throws. In that second case, both uploadInfo and serverResponse
            // are null, which is why each is checked.
            @Override
            public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                _pbLogin.setVisibility(View.GONE);
                Utility.ShowSnackBarTop(rootView,getResources().getString(R.string.request_cannot_be_processed),-1,-1);
                if (serverResponse != null) {
                    Log.e("uploadInfo","serverResponse - "+serverResponse.getBodyAsString());
                }
                if (uploadInfo != null) {
                    Utility.cancelNotification(uploadInfo.getNotificationID());
                }
            }

            // Shows the local file just uploaded rather than reloading from the server, with
            // caching off so a file at the same path is decoded afresh. The progress bar stays
            // visible until fetchUserDetails calls back.
            @Override
            public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                Log.e("uploadInfo","uploadInfo - "+uploadInfo.getUploadedBytes());
                Log.e("uploadInfo","serverResponse - "+serverResponse.getBodyAsString());

                Picasso.with(MyAccountActivity.this).invalidate(file);
                Picasso.with(MyAccountActivity.this)
                        .load(file)
                        .placeholder(R.mipmap.user_default)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(profile_image);

                Utility.fetchUserDetails(new AppInterface() {
                    @Override
                    public void onCallback(Object... objects) {
                        _pbLogin.setVisibility(View.GONE);
                    }
                });

                Utility.ShowSnackBarTop(rootView,getString(R.string.profile_updated_successfully),-1,R.color.green);
                Utility.cancelNotification(uploadInfo.getNotificationID());
            }

            @Override
            public void onCancelled(Context context, UploadInfo uploadInfo) {
                // Any stop, including one from stopUpload on a later pick, hides the bar and
                // clears this upload's notification.
                _pbLogin.setVisibility(View.GONE);
                Log.e("uploadInfo","uploadInfo - "+uploadInfo.getUploadedBytes());
                Utility.cancelNotification(uploadInfo.getNotificationID());
            }
        });
    }

    /**
     * Sends the file as the "avatar" part together with the user_id and secKey fields, allowing up
     * to 5 retries and showing a notification titled "Upload Profile". The progress bar is shown
     * before the request is built, and any exception is routed to the same delegate's onError, so
     * the bar is hidden and the error snackbar appears on that path too.
     */
    private void uploadImage(File file,UploadStatusDelegate delegate) {
        try {

            _pbLogin.setVisibility(View.VISIBLE);
            UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
            notificationConfig.setTitleForAllStatuses("Upload Profile");

            MultipartUploadRequest _request =
                    new MultipartUploadRequest(this, "avatar", Constants.API_URL)
                            .addFileToUpload(file.getAbsolutePath(), "avatar")
                            .addParameter("user_id",""+ SessionContext.getInstance().getId())
                            .addParameter("secKey", "YOUR_SEC_KEY")
                            .setMaxRetries(5)
                            .setNotificationConfig(notificationConfig);

            _request.setDelegate(delegate)
                    .startUpload();

        } catch (Exception exc) {
            exc.printStackTrace();
            delegate.onError(this,null,null,exc);
        }
    }
}
