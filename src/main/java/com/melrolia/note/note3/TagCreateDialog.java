package com.melrolia.note.note3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.melrolia.note.R;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.util.ToastUtil;

/**
 * Asks for a tag name and creates the tag. An insert on notes/tag sends no change notification,
 * so the handler gets message 1 (refresh the list) after a tag is created.
 */
public class TagCreateDialog {

    private static final int MSG_REFRESH_LIST = 1;

    private final Context context;
    private final Handler handler;

    public TagCreateDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void showCreateTagDialog() {
        final Context themedContext = new ContextThemeWrapper(context, R.style.CustomDialogTheme);
        final View contentView = LayoutInflater.from(themedContext).inflate(R.layout.create_notebook_dialog, null);
        final EditText nameInput = (EditText) contentView.findViewById(R.id.notebook_name);

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // A blank or whitespace-only name creates nothing.
                    String tagName = nameInput.getText().toString().trim();
                    if (tagName.isEmpty())
                        return;
                    createTag(tagName);
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(themedContext)
                .setTitle(R.string.menu_title_add_tag)
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .create();
        dialog.show();
    }

    private void createTag(String name) {
        if (NoteUtils.tagExists(context, name)) {
            ToastUtil.showToast(context, R.string.fih_note_list_name_already_exists);
            return;
        }
        NoteUtils.getOrCreateTag(context, name);
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }
}
