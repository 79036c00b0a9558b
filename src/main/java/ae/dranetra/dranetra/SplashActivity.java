package ae.dranetra.dranetra;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens MainActivity. MainActivity and AlertViewActivity restart the app through it
 * after a language change or a sign-out.
 */
public class SplashActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
