package com.melrolia.note.note3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrolia.note.R;

/**
 * Shown once after the database upgrade from version 3 to 4: tells that notes are now kept in
 * notebooks and tags. OK or Back closes it; NotesActivity clears the flag.
 */
public class Note3UpdateGuide extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);

        int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setText(R.string.note3_update_guide_message);
        content.addView(message);

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content.addView(ok);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
