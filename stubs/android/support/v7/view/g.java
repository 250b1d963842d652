/*
 * Stand-in for the support library's menu inflater (android.support.v7.view.g), the framework
 * android.view.MenuInflater.
 */
package android.support.v7.view;

import android.content.Context;
import android.view.MenuInflater;

public class g extends MenuInflater {

    public g(Context context) {
        super(context);
    }
}
