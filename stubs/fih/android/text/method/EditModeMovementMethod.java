// Stand-in for the vendor framework class fih.android.text.method.EditModeMovementMethod
// (not served by any registry): only what this app calls. Caret movement for editing.
package fih.android.text.method;

import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;

public class EditModeMovementMethod extends ArrowKeyMovementMethod {

    private static EditModeMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new EditModeMovementMethod();
        }
        return instance;
    }
}
