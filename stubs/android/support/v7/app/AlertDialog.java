/*
 * Stand-in for the support library's AlertDialog (android.support.v7.app.AlertDialog); its Builder
 * is the framework android.app.AlertDialog.Builder and creates a framework AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /** Title. */
        public Builder a(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** Message. */
        public Builder b(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** Positive button. */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** Negative button. */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog b() {
            return create();
        }
    }
}
