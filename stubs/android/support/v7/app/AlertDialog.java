/*
 * Stand-in for the support library's AlertDialog (android.support.v7.app.AlertDialog); its Builder
 * is the framework android.app.AlertDialog.Builder and creates a framework AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
