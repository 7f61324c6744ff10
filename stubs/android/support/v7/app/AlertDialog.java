/* Stand-in for AppCompat's AlertDialog, built on android.app.AlertDialog. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Sets everything straight on the dialog that create() hands back. */
    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            dialog = new AlertDialog(context, themeResId);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setIcon(int iconId) {
            dialog.setIcon(iconId);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /** The items show as a single-choice list; a click calls listener with (dialog, index). */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            final DialogInterface.OnClickListener listener) {
            Context context = dialog.getContext();
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onClick(dialog, position);
                }
            });
            // The list becomes the dialog's custom view, so a later setView replaces it, unlike
            // the real builder, which keeps items and custom view apart.
            dialog.setView(list);
            return this;
        }

        public AlertDialog create() {
            // Returns the same dialog on every call, where the real builder makes a new one per
            // create().
            return dialog;
        }
    }
}
