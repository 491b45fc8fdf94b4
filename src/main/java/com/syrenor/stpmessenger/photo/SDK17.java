/*
 * Runs an action on the view's next animation frame, keeping this API-level-specific call in one
 * annotated class.
 */
package com.syrenor.stpmessenger.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SDK17 {

    public static void postOnAnimation (View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
