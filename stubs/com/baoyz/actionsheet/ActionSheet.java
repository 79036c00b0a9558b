// Stand-in for the com.baoyz ActionSheet library, which no reachable registry serves: a dialog at
// the bottom of the screen listing the other titles and then the cancel title. Picking another
// title reports its index, then the dismissal; cancelling reports only the dismissal.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheet {

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private final Dialog dialog;
    private boolean cancelled = true;

    private ActionSheet(Builder builder, Typeface typeface) {
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < builder.otherTitles.length; i++) {
            final int index = i;
            addButton(list, builder.otherTitles[i], typeface, Color.BLACK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = false;
                    if (builder.listener != null)
                        builder.listener.onOtherButtonClick(ActionSheet.this, index);
                    dialog.dismiss();
                }
            });
        }
        if (builder.cancelTitle != null) {
            addButton(list, builder.cancelTitle, typeface, Color.RED, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setContentView(list);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (builder.listener != null)
                    builder.listener.onDismiss(ActionSheet.this, cancelled);
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void addButton(LinearLayout list, String title, Typeface typeface, int color,
                                  View.OnClickListener onClick) {
        Button button = new Button(list.getContext());
        button.setText(title);
        button.setAllCaps(false);
        button.setTextColor(color);
        if (typeface != null)
            button.setTypeface(typeface);
        button.setOnClickListener(onClick);
        list.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The fragmentManager argument is ignored here, because this sheet is a plain Dialog; the
     * library's ActionSheet is a Fragment that its builder shows through this manager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private String cancelTitle;
        private String[] otherTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherTitles = titles == null ? new String[0] : titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the sheet with its titles in the given typeface (the default one when null). */
        public ActionSheet show(Typeface typeface) {
            ActionSheet sheet = new ActionSheet(this, typeface);
            sheet.dialog.show();
            return sheet;
        }
    }
}
