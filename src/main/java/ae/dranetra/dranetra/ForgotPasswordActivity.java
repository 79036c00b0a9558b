package ae.dranetra.dranetra;

public class ForgotPasswordActivity extends AppActivity {
}
