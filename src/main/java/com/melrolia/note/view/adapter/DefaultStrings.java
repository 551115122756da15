package com.melrolia.note.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;

/**
 * One page of template covers for TemplateGridFragment, taken from the parallel image and text
 * arrays starting at startIndex: 3 cells per row, lineCount rows (0 counts as 3). A tap sends the
 * editor intent to the handler as message 1024.
 */
public class DefaultStrings extends BaseAdapter {

	private Activity context;
	private Handler handler;
	private LayoutInflater inflater;
	private int[] imageIds;
	private int[] textIds;
	private int startIndex;
	private int template;
	private long dirId;
	private int lineCount;

	public DefaultStrings(Activity context, Handler handler, int[] imageIds, int[] textIds,
			int startIndex, int template, long dirId, int lineCount) {
		this.context = context;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.imageIds = imageIds;
		this.textIds = textIds;
		this.startIndex = startIndex;
		this.template = template;
		this.dirId = dirId;
		this.lineCount = lineCount;
	}

	/** startIndex is kept; the caller signals the change. */
	public void setTemplates(int[] imageIds, int[] textIds, int template) {
		this.imageIds = imageIds;
		this.textIds = textIds;
		this.template = template;
	}

	@Override
	public int getCount() {
		if (imageIds == null) {
			return 0;
		}
		int perPage = (lineCount == 1 || lineCount == 2) ? lineCount * 3 : 9;
		return Math.max(0, Math.min(imageIds.length - startIndex, perPage));
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.template_style_item, parent, false);
		}
		// An absolute index into the full arrays, sent as the STYLE extra.
		final int index = position + startIndex;

		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		imageView.setImageResource(imageIds[index]);
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		if (textIds != null && index < textIds.length) {
			textView.setText(textIds[index]);
		} else {
			textView.setText(null);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("TEMPLATE", template);
				intent.putExtra("STYLE", index);
				// -1 means no folder, and then the extra is left out.
				if (dirId != -1) {
					intent.putExtra("folder_id", dirId);
				}
				intent.setAction(Intent.ACTION_EDIT);
				intent.setClass(context, NoteViewEditorActivity.class);
				handler.obtainMessage(1024, intent).sendToTarget();
			}
		});
		return convertView;
	}
}
