package ae.dranetra.dranetra;

public class ChangePasswordActivity extends AppActivity {
}
