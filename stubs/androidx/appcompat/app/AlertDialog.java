// Stands in for androidx.appcompat.app.AlertDialog: a framework android.app.AlertDialog with a Builder
// that has the shrunk members and the shrunk params field a.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /** The builder's params that callers may set directly (AlertController.AlertParams). */
    public static class Params {
        /** context */
        public final Context a;
        /** icon resource id */
        public int c;
        /** title */
        public CharSequence f;
        /** message */
        public CharSequence h;
        /** positive button text and listener */
        public CharSequence i;
        public DialogInterface.OnClickListener k;
        /** negative button text and listener */
        public CharSequence l;
        public DialogInterface.OnClickListener n;

        Params(Context context) {
            a = context;
        }
    }

    public static class Builder {
        public final Params a;
        private Drawable icon;
        private View view;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;

        public Builder(Context context) {
            a = new Params(context);
        }

        /** setTitle */
        public Builder a(CharSequence title) {
            a.f = title;
            return this;
        }

        /** setMessage */
        public Builder b(CharSequence message) {
            a.h = message;
            return this;
        }

        /** setCancelable */
        public Builder a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** setIcon */
        public Builder a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** setView */
        public Builder a(View view) {
            this.view = view;
            return this;
        }

        /** setPositiveButton */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            a.i = text;
            a.k = listener;
            return this;
        }

        /** setNegativeButton */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            a.l = text;
            a.n = listener;
            return this;
        }

        /** setNeutralButton */
        public Builder c(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        /** setOnCancelListener */
        public Builder a(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            return a(listener);
        }

        /** A list of items; a tap reports the item's index to the listener and closes the dialog. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemsListener = listener;
            return this;
        }

        /** create */
        public AlertDialog a() {
            final AlertDialog dialog = new AlertDialog(a.a);
            if (a.c != 0) {
                dialog.setIcon(a.c);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            }
            if (a.f != null) {
                dialog.setTitle(a.f);
            }
            if (a.h != null) {
                dialog.setMessage(a.h);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (items != null) {
                ListView list = new ListView(a.a);
                list.setAdapter(new ArrayAdapter<CharSequence>(a.a, android.R.layout.simple_list_item_1, items));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setView(list);
            }
            if (a.i != null) {
                dialog.setButton(BUTTON_POSITIVE, a.i, a.k);
            }
            if (a.l != null) {
                dialog.setButton(BUTTON_NEGATIVE, a.l, a.n);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public AlertDialog create() {
            return a();
        }

        /** show */
        public AlertDialog b() {
            AlertDialog dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
