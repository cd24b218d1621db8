// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.utils.display;

import android.content.Context;

public class DisplayUtils {

    /** dp converted to pixels on this screen. */
    public static float getPxByDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
