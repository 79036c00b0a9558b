/*
 * Lists sub-categories one per row, showing the Arabic or English name according to the session
 * language flag. updateData swaps the list and refreshes the view.
 */
package ae.dranetra.dranetra.adapter;

import ae.dranetra.dranetra.R;
import ae.dranetra.dranetra.SessionContext.SessionContext;
import ae.dranetra.dranetra.model.Category;
import ae.dranetra.dranetra.utils.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SubMenuAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * getCount calls size on this list without a null check, so it must be non-null whenever the
     * list view asks for a count.
     */
    List<Category> lstSubCats = new ArrayList<>();
    private Typeface tfLight;

    public SubMenuAdapter(Context context, List<Category> cats) {
        this.mContext = context;
        this.lstSubCats = cats;
        tfLight = Utility.getInstance().getTypefaceLight();
    }

    @Override
    public int getCount() {
        // Logs the count on every call, and the list view may call this often.
        Log.d("subMenus", "subMenus getCount " + lstSubCats.size());
        return lstSubCats.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Appending "" turns a null name into the text "null" rather than leaving it empty.
        final String name = SessionContext.getInstance().isArabic() ? lstSubCats.get(position).getName() + "" : lstSubCats.get(position).getName_en() + "";

        // A recycled row is reused as is, so the typeface and text are set again on every call.
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.lv_sub_menu_item, null);

        TextView nameTv = view.findViewById(R.id.textview_book_name);
        nameTv.setTypeface(tfLight);
        nameTv.setText(name);

        return view;
    }

    /**
     * Keeps the given list itself and triggers a new getCount and getView pass.
     */
    public void updateData(List<Category> mList) {
        this.lstSubCats = mList;
        notifyDataSetChanged();
    }
}
