/*
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on
 * android.app.Fragment: the project overrides and calls the framework's own methods.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
