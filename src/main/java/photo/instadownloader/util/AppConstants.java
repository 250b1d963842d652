/*
 * Static holder of string values and API-level flags; each flag is computed once, when the class
 * loads, and is true on the named release and any later one.
 */
package photo.instadownloader.util;

import android.os.Build;

public class AppConstants {

    public static String publicKey = "YOUR_BASE64_PUBLIC_KEY";
    public static String spacerOne = "    ";
    public static String spacerTwo = "    ";
    public static String seedValue = "02780994940517971518";
    public static final boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean hasKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
}
