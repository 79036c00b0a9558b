package ae.dranetra.dranetra;

import ae.dranetra.dranetra.model.Posts;

import java.util.List;

public class PostDetailActivity extends AppActivity {
    public void updateCurrentPostCount(List<Posts> posts) {
    }
}
