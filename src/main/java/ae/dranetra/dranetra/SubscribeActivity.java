package ae.dranetra.dranetra;

public class SubscribeActivity extends AppActivity {
}
