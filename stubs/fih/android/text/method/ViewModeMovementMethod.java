// Stand-in for the vendor framework class fih.android.text.method.ViewModeMovementMethod
// (not served by any registry): only what this app calls. Read-only mode where links and
// clickable spans react to taps.
package fih.android.text.method;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

public class ViewModeMovementMethod extends LinkMovementMethod {

    private static ViewModeMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ViewModeMovementMethod();
        }
        return instance;
    }
}
