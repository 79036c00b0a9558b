/*
 * Shows FAQ entries as an expandable list in which each question is a group header and its answer
 * is the only child. Both row builders read the FaqModel at the group position and pick its Arabic
 * or English fields from the session language. The header arrow image follows the expanded state
 * on every bind. updateData replaces the list and redraws.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.model.FaqModel;
import ae.dranetra.dranetra.utils.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FAQExpandableListAdapter extends BaseExpandableListAdapter {

    /*Setting Fonts*/
    public Typeface tfLight = Utility.getInstance().getTypefaceLight();
    public Typeface tfMedium = Utility.getInstance().getTypefaceMedium();
    private Activity mActivity;
    private List<FaqModel> lstFaqs;

    public FAQExpandableListAdapter(Activity mActivity, List<FaqModel> lstFaqs) {
        this.mActivity = mActivity;
        this.lstFaqs = lstFaqs;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // This child object is only a "group child" string; getChildView reads the answer straight
        // from lstFaqs and does not use it.
        return groupPosition + " " + childPosititon;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.row_faq_details, null);
        }
        TextView txtListChild = (TextView) view.findViewById(R.id.lblListItem);
        // The child index is ignored because each group has exactly one child; concatenating with
        // "" turns a null answer into the text "null" instead of throwing.
        txtListChild.setText("" + (SessionContext.getInstance().isArabic() ? lstFaqs.get(groupPosition).answer : lstFaqs.get(groupPosition).answer_en));
        txtListChild.setTypeface(tfMedium);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group, the answer, so every expanded question shows a single
        // detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lstFaqs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.lstFaqs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.row_faq_header, null);
        }
        ImageView imgTriangle = (ImageView) view.findViewById(R.id.img_triangle);
        TextView lblListHeader = (TextView) view.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(tfMedium);
        // For example, in an Arabic session group 2 shows lstFaqs.get(2).question, otherwise
        // question_en.
        lblListHeader.setText("" + (SessionContext.getInstance().isArabic() ? lstFaqs.get(groupPosition).question : lstFaqs.get(groupPosition).question_en));
        // A reused header view may have belonged to a group in the other state, so the arrow is
        // set on every call.
        if (isExpanded) {
            imgTriangle.setImageResource(R.mipmap.faq_arrow_up);
        } else {
            imgTriangle.setImageResource(R.mipmap.faq_arrow_down);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not reported as stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Replaces the list reference and notifies, so group count and texts are reread from the new
     * list.
     */
    public void updateData(ArrayList<FaqModel> lstFaqs){
        this.lstFaqs = lstFaqs;
        notifyDataSetChanged();
    }
}
