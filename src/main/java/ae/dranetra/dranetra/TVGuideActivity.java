package ae.dranetra.dranetra;

public class TVGuideActivity extends AppActivity {
}
