package ae.dranetra.dranetra;

public class VerifyOtpActivity extends AppActivity {
}
