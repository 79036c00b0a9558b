package ae.dranetra.dranetra;

public class LiveVideoActivity extends AppActivity {
}
