// Stand-in for qiu.niorgai's StatusBarCompat (served only by JitPack): only the member the app calls.
package qiu.niorgai;

import android.app.Activity;
import android.view.WindowManager;

public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    public static void translucentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
