/*
 * Builds Note2 objects for note rows through NoteQueries.buildNote and gives each a group name
 * chosen by the sort order. It then binds title, date text, tags and a thumbnail into recycled
 * rows. Thumbnails come from a lazily created BitmapLoader, and each request carries a token
 * stored in the row's holder, so a late callback for a row that has since been rebound is dropped.
 * When sortMode is null, a loaded NoteSorter maps list positions to the cursor's own row order,
 * both in getNoteItem and in collectSelectedIds. releaseLoader shuts the loader down once the list
 * is done with it.
 */
package com.melrolia.note.note3.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.note3.data.Note2;
import com.melrolia.note.note3.data.SortOrder;
import com.melrolia.note.note3.store.BitmapLoader;
import com.melrolia.note.note3.store.NoteQueries;
import com.melrolia.note.util.NoteSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the note list. Notes built from cursor rows are cached in items by adapter position,
 * and in non-title sort modes the first note of each group is flagged as a group start so its
 * header row shows.
 */
public class NoteListAdapter extends CursorAdapter {

	private List<Note2> items;
	private BitmapLoader imageLoader;
	private SortOrder sortMode;
	/**
	 * Loaded only by the two-argument constructor for a non-empty cursor, and consulted only when
	 * sortMode is null.
	 */
	private NoteSorter indexer;
	private boolean selectMode;
	private boolean showCheckBox;
	private HashMap<Long, String> selectedIds;
	private Cursor dataCursor;

	public NoteListAdapter(Context context, Cursor c, SortOrder sortMode,
			boolean checkBox) {
		super(context, c, Integer.MIN_VALUE);
		items = new ArrayList<Note2>();
		this.sortMode = SortOrder.TIME;
		indexer = null;
		selectMode = false;
		selectedIds = new HashMap<Long, String>();
		this.showCheckBox = checkBox;
		dataCursor = c;
		this.sortMode = sortMode;
	}
	
	/**
	 * Uses TITLE order, and for a non-null, non-empty cursor also loads the indexer from the
	 * cursor.
	 */
	public NoteListAdapter(Context context, Cursor cursor) {
		this(context, cursor, SortOrder.TITLE);
		if(dataCursor != null && dataCursor.getCount() > 0) {
			initIndexer(dataCursor);
		}
	}

	public NoteListAdapter(Context context, Cursor c, SortOrder sortMode) {
		this(context, c, sortMode, false);
	}
	
	private void initIndexer(Cursor dataCursor) {
		indexer = NoteSorter.getInstance();
		// Loads the cursor's title column using the locale of the current configuration.
		indexer.load(dataCursor, "title", mContext.getResources().getConfiguration().locale, true);
	}
	
	@Override
	public Object getItem(int position) {
		if (items.size() > position) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated against the parent without attaching, so the row keeps the layout parameters
		// the list needs.
		View v = LayoutInflater.from(context).inflate(R.layout.note3_list_item_note,
				parent, false);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		int position = cursor.getPosition();
		Note2 item = getNoteItem(context, cursor, position);
		TextView headView = (TextView) v.findViewById(R.id.item_head);
		// Headers stay hidden in title order even for a flagged note. The header text is the group
		// name set in getNoteItem, so in TIME order it is the formatted modified date.
		if (item.isGroupStart() && sortMode != SortOrder.TITLE) {
			headView.setVisibility(View.VISIBLE);
			headView.setText(item.getNotebookName());
			headView.setOnClickListener(null);
		} else {
			headView.setVisibility(View.GONE);
		}

		NoteViewHolder holder;
		if (v != null && v.getTag() != null) {
			holder = (NoteViewHolder) v.getTag();
		} else {
			holder = new NoteViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.tv_note_title);
			holder.contentView = (TextView) v.findViewById(R.id.tv_note_content);
			holder.tagView = (TextView) v.findViewById(R.id.tv_note_tag);
			holder.tagHeadView = (TextView) v.findViewById(R.id.tv_note_taghead);
			holder.thumbnailView = (ImageView) v
					.findViewById(R.id.iv_note_thumbnail);
			holder.checkBox = (CheckBox) v.findViewById(R.id.iv_check_btn);
			v.setTag(holder);
		}

		holder.titleView.setText(item.getTitle());
		// Tag views are hidden first because the holder may still show a previous note's tags.
		// They reappear only for an unencrypted note with non-empty tags.
		holder.tagView.setVisibility(View.GONE);
		holder.tagHeadView.setVisibility(View.GONE);
		
        if(!item.isEncrypted()) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(item.buildDateSpan(context));
            if(!TextUtils.isEmpty(item.getTags())){
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagHeadView.setVisibility(View.VISIBLE);
                holder.tagView.setText(item.getTags());
            }
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        // Created on the first bind and reused by every later bind.
        if (imageLoader == null) {
        	imageLoader = new BitmapLoader();
        }

        loadThumbnail(item, holder);
		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(item.isSelected());
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

	}

	private void loadThumbnail(Note2 item, final NoteViewHolder holder) {
		final boolean encrypted = item.isEncrypted();
		String folderPath = item.getFolderPath();
		String fileName = item.getNoteText();
		// A fresh token per request; only the callback holding the row's current token may change
		// its thumbnail.
		final Object token = new Object();
		holder.loadToken = token;
		imageLoader.loadBitmap(folderPath, fileName, new BitmapLoader.Callback() {
			
			@Override
			public void onBitmapLoaded(Bitmap bitmap, String fileCode) {
				// The row may have been rebound to another note since this load started.
				if (holder.loadToken != token) {
					return;
				}
                // Encrypted notes get the note_list_encrypt_paper drawable whatever bitmap was
                // loaded. Unencrypted notes fall back to note_file_shadow when no bitmap arrived.
                if(!encrypted) {
                    if(holder != null && bitmap != null) {
    					holder.thumbnailView.setImageBitmap(bitmap);
    				} else {
    					holder.thumbnailView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.note_file_shadow));
    				}
                } else {
                    if(holder != null) {
                        holder.thumbnailView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.note_list_encrypt_paper));
                    }
                }
			}
		});
	}

	/**
	 * Selecting gathers every row id through collectSelectedIds and returns that map; deselecting
	 * returns a new empty map. Either way each cached note's flag is set to match and the list is
	 * rebound.
	 */
	public HashMap<Long, String> selectAll(boolean isSelected) {
		HashMap<Long, String> list = new HashMap<Long, String>();
		selectMode = isSelected;
		if (selectMode) {
			list = collectSelectedIds();
		}

		Note2 item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (selectMode) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
		}
		notifyDataSetChanged();
		return list;
	}

	private HashMap<Long, String> collectSelectedIds() {
		int position;
		long noteId;
		// Values are always empty strings; only the ids carry meaning. The loop is skipped when
		// the map already has one entry per cursor row.
		if (selectedIds.size() != dataCursor.getCount()) {
			for (int i = 0; i < dataCursor.getCount(); i++) {
				if (i < items.size()) {
					selectedIds.put(items.get(i).getId(), "");
				} else {
					// rows not yet bound are read straight from the cursor
					if(sortMode == null && indexer != null) {
						// With a null sort order, the indexer maps list position i to the cursor
						// row holding that note, the same mapping getNoteItem uses.
						position = indexer.getOriginalIndex(i);
						dataCursor.moveToPosition(position);
					} else {
						dataCursor.moveToPosition(i);
					}
					noteId = dataCursor.getLong(dataCursor
							.getColumnIndex("_id"));
					selectedIds.put(noteId, "");
				}
			}
		}
		return selectedIds;
	}

	private Note2 getNoteItem(Context context, Cursor cursor, int position) {
		int num;
		String notebookName;
		String lastName;
		Note2 note;
		if (items.size() > position) {
			note = items.get(position);
		} else {
			// Moving the cursor to the indexer's original row makes buildNote read the note shown
			// at this list position.
			if(sortMode == null && indexer != null) {
				num = indexer.getOriginalIndex(position);
				cursor.moveToPosition(num);
			}
			note = NoteQueries.buildNote(context, cursor);
			if (selectMode) {
				note.setSelected(true);
			}
			// The TAG branch checks for a note_id column before reading tag_name. A cursor without
			// that column gives the no-tag header string.
			if (sortMode == SortOrder.TAG) {
				if (cursor
						.getColumnIndex("note_id") > -1) {
					notebookName = cursor.getString(cursor
							.getColumnIndex("tag_name"));
				} else {
					notebookName = mContext.getResources().getString(
							R.string.item_head_no_tag);
				}
				note.setNotebookName(notebookName);
			} else if (sortMode == SortOrder.NOTEBOOK) {
				if (cursor.getColumnIndex("bookname") > -1) {
					notebookName = cursor.getString(cursor
							.getColumnIndex("bookname"));
				} else {
					notebookName = "NoBook";
				}
				note.setNotebookName(notebookName);
			} else if (sortMode == SortOrder.TIME) {
				note.setNotebookName(note.formatModifiedDate(context));
			} else if (sortMode == SortOrder.TITLE) {
				// Title order has no groups. The note is cached without setting the group-start flag.
				if (position == items.size()) {
					items.add(note);
				}
				return note;
			}
			// the first item of each group shows the group header
			if (position == 0) {
				note.setGroupStart(true);
				items.add(note);
			} else if (position == items.size()) {
				lastName = items.get(position - 1).getNotebookName();
				if (!note.getNotebookName().equals(lastName)) {
					note.setGroupStart(true);
				}
				items.add(note);
			}
		}
		return note;
	}

	private class NoteViewHolder {
		TextView titleView;
		TextView contentView;
		TextView tagView;
		TextView tagHeadView;
		ImageView thumbnailView;
		CheckBox checkBox;
		/**
		 * Identity of the latest thumbnail request for this row, compared by reference in the
		 * callback.
		 */
		Object loadToken;
	}

	/**
	 * Acts only if some row was ever bound, since bindView is where the loader is created.
	 */
	public void releaseLoader() {
		if (imageLoader != null) {
			imageLoader.shutdown();
		}
	}
}
