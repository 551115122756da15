/*
 * Shows the privacy page layout with no further logic; the About screen opens it from its privacy
 * icon and text.
 */
package com.melrolia.note.everwell;

import android.app.Activity;
import android.os.Bundle;

import com.melrolia.note.R;

public class PrivacyPageActivity extends Activity { 
    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.everwell_privacy_page);
    }
}
