/*
 * Supplies comment rows to a list view: each row shows a username, a date, the comment text and a
 * circular avatar loaded with Picasso. getView reuses a recycled view when it is given one and
 * always rebinds it through loadFirstLayout. updateData swaps the backing list and triggers a
 * redraw.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.model.Comments;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {
    List<Comments> lstComments = new ArrayList<>();
    private final Context mContext;

    /*Adding Fonts*/
    private Typeface tfMedium, tfLight;

    public CommentsAdapter(Activity mContext, List<Comments> lstComments) {
        this.mContext = mContext;
        this.lstComments = lstComments;
        tfLight = Utility.getInstance().getTypefaceLight();
        tfMedium = Utility.getInstance().getTypefaceMedium();
    }

    @Override
    public int getCount() {
        return lstComments.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null) {
            // Inflating with a null root means the layout params declared on the row's root in XML
            // are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.row_comments, null);
        }
        // Binding runs on every call, including for reused views, so a recycled row never keeps
        // another comment's text.
        loadFirstLayout(view, position);

        return view;
    }


    private void loadFirstLayout(View convertView, int position) {

        // Any failure while binding, such as a missing view id or a position outside the list, is
        // printed and swallowed, which can leave the row only partly filled instead of crashing
        // the list.
        try {

            TextView tvUserName = (TextView) convertView.findViewById(R.id.tvuserName);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            TextView tvComments = (TextView) convertView.findViewById(R.id.tvComments);
            ProgressBar pbProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress1);
            CircleImageView profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);

            tvUserName.setTypeface(tfMedium);
            tvTime.setTypeface(tfLight);
            tvComments.setTypeface(tfLight);

            /*Set Values*/
            tvUserName.setText(lstComments.get(position).getUsername());
            tvTime.setText(lstComments.get(position).getDate());
            tvComments.setText(lstComments.get(position).getComments());
            String userImage = lstComments.get(position).getUser_url();
            // The avatar is loaded only for a non-empty URL. The default user image shows while it
            // loads, and in place of a missing one.
            if (userImage != null && !userImage.isEmpty()) {
                Picasso.with(mContext).load(userImage).placeholder(R.mipmap.user_default).into(profile_image);
            } else {
                // Loading a null path sends no request and only sets the placeholder on this image
                // view, so a reused row shows the default image rather than nothing.
                Picasso.with(mContext).load((String) null).placeholder(R.mipmap.user_default).into(profile_image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new list replaces the old reference, and getCount reads its size on the redraw that
     * notifyDataSetChanged triggers.
     */
    public void updateData(List<Comments> lstComments) {
        this.lstComments = lstComments;
        notifyDataSetChanged();
    }
}
