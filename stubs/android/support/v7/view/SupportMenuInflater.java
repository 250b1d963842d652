/*
 * Stand-in for the support library's SupportMenuInflater (android.support.v7.view
 * .SupportMenuInflater), the framework android.view.MenuInflater.
 */
package android.support.v7.view;

import android.content.Context;
import android.view.MenuInflater;

public class SupportMenuInflater extends MenuInflater {

    public SupportMenuInflater(Context context) {
        super(context);
    }
}
