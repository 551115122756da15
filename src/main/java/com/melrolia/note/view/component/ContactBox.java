/*
 * Implements a note element where the user types or picks contact addresses, shown as chips when
 * the chips text view is available and as plain comma-separated text otherwise. Picked contacts
 * arrive through three routes: the editor activity's result for the pick button's picker intents,
 * the RecipientTask subclasses that query contacts on an AsyncTask, and the ContactEmailLoader
 * thread. The routes through addRecipient and ContactEmailLoader build "Name <email>, " text in
 * postRecipients and append it through resultHandler on the handler's thread, while the tasks
 * append chip text directly. Edits are recorded as undoable set-text actions by textWatcher unless
 * AppFlags' loading flag is set, which setText and resultHandler toggle around programmatic
 * changes.
 */
package com.melrolia.note.view.component;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.chips.ChipsAddressTextView;
import com.melrolia.note.view.chips.ChipsEditable;
import com.melrolia.note.view.chips.ChipsRecipientAdapter;
import com.melrolia.note.view.chips.ChipsUtil;
import com.melrolia.note.view.chips.EmailAddressAdapter;
import com.melrolia.note.view.chips.RecipientChipSpan;
import com.melrolia.note.view.chips.RecipientEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactBox extends NoteObjectView implements View.OnClickListener {
	/**
	 * Used both as the inflation context and, in onClick and the text watcher, cast to Activity or
	 * NoteViewEditorActivity, so it must be the hosting activity.
	 */
	private Context context;
	private LinearLayout container;
	/**
	 * For {@link AutoCompleteTextView} that shows completions of query.
	 */
	private MultiAutoCompleteTextView recipientText;
	private ImageView pickButton;
	/**
	 * Input type read from the inflated field before any deactivate, so showControls can restore
	 * it after deactivate sets TYPE_NULL.
	 */
	private int inputType;
	/**
	 * Adapter used to decide view layout of each suggestions.
	 */
	private EmailAddressAdapter adapter;
	/**
	 * Last text seen by onTextChanged; afterTextChanged records an undo action only once this is
	 * non-null.
	 */
	private CharSequence lastText;

	/**
	 * True from an ACTION_DOWN until the next UP or CANCEL; an UP arriving without it is treated
	 * as a tap that must be re-routed by dispatchTouchEvent.
	 */
	private boolean touchDown;
	/**
	 * Guards against launching a second picker while one is pending.
	 */
	private boolean pickingContacts;

	/**
	 * Screen rectangle of the field, refreshed on each text change while the field has focus.
	 */
	private Rect visibleRect = new Rect();
	/**
	 * Stays 1.0 unless the box is built scaled; it multiplies the pixel sizes in the minimum-size
	 * calculation.
	 */
	private float scale = 1.0f;
	/**
	 * Request codes let the activity tell which of the three pickers in onClick answered.
	 */
	private static final int PICK_CONTACT_IN_EMAIL_CONTACT = 2003;
	private static final int REQUEST_CODE_SELECT_CONTACTS_OF_MTK_NQ_APP = 2004;
	// The editor hands a single picked contact to the current box under 1236 (2005 inserts into the page text).
	private static final int REQUEST_CODE_SELECT_CONTACTS_IN_NORMAL = 1236;

	private static final String[] EMAIL_PROJECTION = new String[] {
			Email._ID, Email.TYPE, Email.LABEL, Email.DATA, Email.PHOTO_ID,
			Email.DISPLAY_NAME };

	/**
	 * Font size 0 in the element leaves the inflated text size untouched, and -1 is ignored by
	 * both setTextSize and setBackground.
	 */
	public ContactBox(Context context, ObjectLayout layout,
			NoteElement noteElement, boolean isScale) {
		super(context, layout, noteElement);
		this.context = context;
		if (isScale) {
			scale = CommonUtils.getScale();
		}

		initContentView();
		if (noteElement.getFontSize() != 0) {
			setTextSize(noteElement.getFontSize());
		}

		setBackground(noteElement.getTextBoxColor());
	}

	/**
	 * Accepts text when parseRecipients finds at least one well-formed address in it, and replaces
	 * rejected text with an empty string.
	 */
	public class ContactValidator implements AutoCompleteTextView.Validator {
		@Override
		public CharSequence fixText(CharSequence invalidText) {
			return "";
		}

		@Override
		public boolean isValid(CharSequence text) {
			Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text
					.toString());
			for (Rfc822Token token : tokens) {
				String address = token.getAddress();
				if (!TextUtils.isEmpty(address)
						&& ContactBox.isValidAddress(address)) {
					String name = token.getName();
					if (!TextUtils.isEmpty(name)) {
					} else {
					}
				}
			}

			return parseRecipients(text.toString()).size() > 0;
		}
	}

	/**
	 * Requires mObjectLayout to already sit two levels deep in the view tree, since the minimum
	 * width is read from its grandparent.
	 */
	private void initContentView() {
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.contact_box, null, false);
		recipientText = (MultiAutoCompleteTextView) container
				.findViewById(R.id.text);
		InputFilter filter[] = { SEPARATOR_FILTER };
		recipientText.setFilters(filter);
		@SuppressWarnings("unused")
		AutoCompleteTextView.Validator validator = new ContactValidator();

		// Chips need both platform support and the chips subclass in the layout; otherwise the
		// plain email adapter supplies suggestions.
		if (ChipsUtil.supportsChipsUi()
				&& recipientText instanceof ChipsAddressTextView) {
			adapter = new ChipsRecipientAdapter(getContext(),
					(ChipsAddressTextView) recipientText);
			recipientText.setAdapter((ChipsRecipientAdapter) adapter);
			((ChipsAddressTextView) recipientText).setupChips();
			((ChipsAddressTextView) recipientText)
					.setChipHeight(recipientText.getLineHeight());
		} else {
			adapter = new EmailAddressAdapter(getContext());
			recipientText.setAdapter(adapter);
		}
		// The RFC 822 tokenizer makes autocomplete act on the address being typed after the last
		// separator rather than on the whole field.
		recipientText.setTokenizer(new Rfc822Tokenizer());
		recipientText.setValidator(null);
		recipientText.addTextChangedListener(textWatcher);

		inputType = recipientText.getInputType();

		pickButton = (ImageView) container.findViewById(R.id.btn);
		pickButton.setOnClickListener(this);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Minimum width fills the grandparent minus one scaled resize button.
		int minWidth = ((View) this.mObjectLayout.getParent().getParent())
				.getWidth()
				- (int) (CommonUtils
						.getDimensionPixelSize(getContext(),
								R.dimen.resize_button_width) * scale);
		// Minimum height is one text line plus padding above and below; with line height 40,
		// padding 8 and scale 1.5 it is (40 + 16) * 1.5 = 84 px.
		int minHeight = (int) ((recipientText.getLineHeight() + 2 * CommonUtils
				.getDimensionPixelSize(getContext(), R.dimen.text_box_padding)) * scale);

		setMinSize(minWidth, minHeight);
		setDragable(true);
		super.addContentView(container, params, false);
	}

	public void refreshChips() {
		if (recipientText != null && recipientText instanceof ChipsEditable) {
			((ChipsEditable) recipientText).refreshChips();
		}
	}

	public void clearPickingContacts() {
		pickingContacts = false;
	}

	@Override
	public void onClick(View view) {
		// Edit mode is entered for every click, including the call from onActivate, where the view
		// is the text field and no picker is launched.
		enableEditMode();
		if (view.getId() == R.id.btn) {
			// pickingContacts is set only after the permission check passes, so a refused
			// permission does not block later clicks. clearPickingContacts resets it.
			if (!pickingContacts) {
				if (!(PermissionChecker.hasPermission(context, Manifest.permission.READ_CONTACTS))) {
					ToastUtil.showToast(context, R.string.permission_no_contact_permission_hint);
					return;
				}
				pickingContacts = true;
				// Registers this box as the one that receives the picker result.
				mObjectLayout.setCurrentContactBox(this);
				// Try the available contact pickers one after another
				try {
					// Each failing picker falls through to the next, ending with the generic
					// GET_CONTENT phone picker and a toast if none exists.
					Intent intent = new Intent(
							"android.intent.action.contacts.list.PICKMULTIPHONES");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setType(Phone.CONTENT_ITEM_TYPE);
					((Activity) context).startActivityForResult(intent,
							PICK_CONTACT_IN_EMAIL_CONTACT);
				} catch (ActivityNotFoundException e) {
					try {
						Intent intent = null;
						// The multi-picker action name differs on API 26 and later.
						if (Build.VERSION.SDK_INT >= 26) {
							intent = new Intent(
									"evenwell.intent.action.MULTI_PICKER_PHONE");
						} else {
							intent = new Intent(
									"android.intent.action.MULTI_PICKER_PHONE");
						}
						((Activity) context).startActivityForResult(intent,
								REQUEST_CODE_SELECT_CONTACTS_OF_MTK_NQ_APP);
					} catch (ActivityNotFoundException err) {
						try {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.setType(Phone.CONTENT_ITEM_TYPE);
							((Activity) context).startActivityForResult(intent,
									REQUEST_CODE_SELECT_CONTACTS_IN_NORMAL);
						} catch (ActivityNotFoundException e0) {
							ToastUtil.showToast(getContext(),
									R.string.fih_notepad_ap_not_available);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchDown = true;
		} else if (TouchFeatures.isTouchEnabled() && action == MotionEvent.ACTION_UP
				&& !touchDown) {
			// Translates the raw point into content coordinates by removing the holder's offset
			// and the control buttons drawn around the content.
			event.setLocation(event.getX() - mHolder.getX()
					- CommonUtils.getDimensionPixelSize(context, R.dimen.half_button_width),
					event.getY()
							- mHolder.getY()
							- CommonUtils.getDimensionPixelSize(context,
									R.dimen.rotate_button_height)
							- CommonUtils.getDimensionPixelSize(context,
									R.dimen.half_button_width));

			// Only points in the top band, one resize button plus one rotate button high, are
			// forwarded to the field or the pick button; other points reach super with the moved
			// location.
			if (event.getY() < CommonUtils.getDimensionPixelSize(context,
					R.dimen.resize_button_width)
					+ CommonUtils.getDimensionPixelSize(context, R.dimen.rotate_button_height)) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (isTransformedTouchPointInView(x, y, this.recipientText, null)) {
					return this.recipientText.dispatchTouchEvent(event);
				}
				if (isTransformedTouchPointInView(x, y, this.pickButton, null)) {
					this.pickButton.setPressed(true);
					return this.pickButton.performClick();
				}
			}
		}

		// Cleared after the check above so a normal DOWN/UP pair never takes the re-routing path.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchDown = false;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Adds a recipient to the contact box. The name and email parameters will be
	 * appropriately escaped.
	 * 
	 * @param name
	 *            the contact name
	 * @param email
	 *            the contact email
	 */
	public void addRecipient(String name, String email) {
		// The single recipient goes through postRecipients, so the text is appended later on the
		// handler's thread, not during this call.
		List<Map<String, String>> recipients = new ArrayList<Map<String, String>>();
		Map<String, String> recipient = new HashMap<String, String>();
		recipient.put("name", name);
		recipient.put("email", email);
		recipients.add(recipient);
		this.postRecipients(recipients);
	}

	static final InputFilter SEPARATOR_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Only single typed spaces are considered; pastes and other characters pass through
			// unchanged.
			if (end - start != 1 || source.charAt(start) != ' ') {
				return null;
			}
			boolean dotFound = false;
			int i = dstart;
			while (i > 0) {
				char c = dest.charAt(--i);
				switch (c) {
				case '.':
					dotFound = true;
					break;
				case ',':
					return null;
				case '@':
					if (!dotFound) {
						return null;
					}
					// Spanned input keeps its spans by appending the original space after the
					// comma.
					return source instanceof Spanned ? new SpannableStringBuilder(
							",").append(source)
							: ", ";
				}
			}
			return null;
		}
	};

	@Override
	public void deactivate(boolean notify) {
		// Chips are cleared first, then the pick button is hidden and TYPE_NULL stops keyboard
		// input while inactive; showControls reverses the input type, ellipsizing and button
		// visibility.
		if (recipientText instanceof ChipsEditable) {
			((ChipsEditable) recipientText).clearChips();
		}

		if (pickButton != null && recipientText != null) {
			pickButton.setVisibility(View.GONE);
			recipientText.setInputType(InputType.TYPE_NULL);
			recipientText.setEllipsize(TextUtils.TruncateAt.END);
			recipientText.clearFocus();
		}
		super.deactivate(notify);
	}

	@Override
	public void showControls() {
		if (pickButton != null && recipientText != null) {
			pickButton.setVisibility(View.VISIBLE);
			recipientText.setInputType(inputType);
			recipientText.setEllipsize(null);
		}
		super.showControls();
	}

	public void setHint(String text) {
		this.recipientText.setHint(text);
	}

	public void setHint(int resId) {
		this.recipientText.setHint(resId);
	}

	/**
	 * Loading is raised around the replacement so textWatcher records no undo action; the cursor
	 * is then placed at the end.
	 */
	public void setText(SpannableStringBuilder cs) {
		Log.d("trace", "text = " + cs);
		AppFlags.setLoading(true);
		recipientText.setText("");
		recipientText.append(cs);
		recipientText.setSelection(recipientText.getText().toString().length());
		AppFlags.setLoading(false);
	}

	@Override
	public void setTextSize(int textSizePx) {
		if (textSizePx != -1) {
			recipientText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		}
	}

	public void setBackground(int background) {
		if (background != -1) {
			recipientText.setBackgroundColor(background);
		}
	}

	public static boolean isValidAddress(String target) {
		int len = target.length();
		int firstAt = target.indexOf('@');
		int secondAt = target.lastIndexOf('@');
		int firstDot = target.indexOf('.', secondAt + 1);
		int lastDot = target.lastIndexOf('.');

		return firstAt > 0 && firstAt == secondAt && secondAt + 1 < firstDot
				&& firstDot <= lastDot && lastDot < len - 1;
	}

	/**
	 * Keeps only tokens whose address passes isValidAddress; an empty name becomes null so
	 * postRecipients writes the bare address.
	 */
	private List<Map<String, String>> parseRecipients(String names) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if ((names == null) || (names.length() == 0)) {
			return result;
		}
		String name;
		String email;
		Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(names);
		for (Rfc822Token token : tokens) {
			name = token.getName();
			email = token.getAddress();
			if (!TextUtils.isEmpty(email) && (isValidAddress(email))) {
				Map<String, String> match = new HashMap<String, String>();
				if (TextUtils.isEmpty(name)) {
					name = null;
				}
				match.put("name", name);
				match.put("email", email);
				result.add(match);
			}
		}

		return result;
	}

	/**
	 * Posts a completed set of recipients to the contact box.
	 * 
	 * @param recipients
	 *            the list of recipients derived from the selection
	 */
	private void postRecipients(List<Map<String, String>> recipients) {
		Map<String, String> recipient;
		String name;
		String email;
		StringBuilder sb = new StringBuilder();
		int length = recipients.size();
		for (int i = 0; i < length; ++i) {
			recipient = recipients.get(i);
			name = recipient.get("name");
			email = recipient.get("email");
			if ((name == null) || (name.equals(email))) {
				sb.append(email);
			} else {
				if (name.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
					sb.append(CommonUtils.addQuotes(name) + " <" + email + ">");
				} else {
					sb.append(name + " <" + email + ">");
				}
			}
			sb.append(", ");
		}

		Message msg = new Message();
		msg.obj = sb;
		Bundle data = new Bundle();
		// True makes resultHandler clear the loading flag, so the append it performs is recorded
		// as an undoable edit.
		data.putBoolean("need_do_action", true);
		msg.setData(data);
		// May be called from ContactEmailLoader's thread; the handler moves the append to the
		// thread that created resultHandler.
		resultHandler.sendMessage(msg);
	}

	/**
	 * Loads recipients from IDs asynchronously.
	 */
	public static abstract class RecipientTask extends
			AsyncTask<Void, Void, List<Recipient>> {
		/**
		 * Weak so a pending task does not keep the view alive; if it has been collected, the load
		 * yields an empty list and nothing is appended.
		 */
		protected final WeakReference<ContactBox> owner;

		public RecipientTask(ContactBox cb) {
			this.owner = new WeakReference<ContactBox>(cb);
		}

		protected void deliverResult(List<Recipient> recipients) {
			ContactBox cb = owner.get();
			if (cb != null) {
				cb.appendText(joinRecipients(recipients));
			}
		}

		/**
		 * Runs on the AsyncTask worker; onPostExecute then appends on the main thread through
		 * appendText.
		 */
		@Override
		protected List<Recipient> doInBackground(Void... arg0) {
			return loadRecipients(arg0);
		}

		@Override
		protected void onPostExecute(List<Recipient> result) {
			deliverResult(result);
		}

		protected abstract void collectRecipients(Context context,
				List<Recipient> recipients);

		protected List<Recipient> loadRecipients(Void... arg0) {
			List<Recipient> recipients = new LinkedList<Recipient>();
			ContactBox cb = owner.get();
			if (cb != null) {
				collectRecipients(cb.getContext(), recipients);
			}
			return recipients;
		}

		/**
		 * Concatenates each recipient's chip text; the StringBuffer keeps only the characters, not
		 * the chip spans.
		 */
		private CharSequence joinRecipients(List<Recipient> recipients) {
			StringBuffer buffer = new StringBuffer();
			for (Recipient recipient : recipients) {
				buffer.append(recipient.toChipText());
			}
			return buffer.toString();
		}
	}

	/**
	 * Loads recipient using items IDs of Data Kind.Email.
	 */
	public static class IdRecipientTask extends RecipientTask {
		private static final String LOG_TAG = IdRecipientTask.class
				.getName();
		private final List<Integer> ids;

		public IdRecipientTask(ContactBox cb, List<Integer> ids) {
			super(cb);

			// Copies the caller's list so later changes to it do not affect the query loop.
			this.ids = new ArrayList<Integer>(ids.size());
			this.ids.addAll(ids);
		}

		@Override
		protected void collectRecipients(Context context,
				List<Recipient> recipients) {
			ContentResolver resolver = context.getContentResolver();

			Recipient recipient;
			for (Integer id : this.ids) {
				recipient = this.queryRecipient(resolver, id);
				if (recipient != null) {
					recipients.add(recipient);
				}
			}
		}

		/**
		 * Looks up one data row by id; a missing row, a null name or null address yields null, the
		 * last two through the Recipient constructor's exception being caught and logged. The
		 * cursor is closed in every case.
		 */
		private Recipient queryRecipient(ContentResolver resolver, long id) {
			Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
			Cursor cursor = null;
			Recipient recipient = null;

			try {
				cursor = resolver
						.query(uri,
								new String[] { Email.DATA, Email.DISPLAY_NAME },
								null, null, null);

				if ((cursor != null) && cursor.moveToFirst()) {
					String name = cursor.getString(cursor
							.getColumnIndex(Email.DISPLAY_NAME));
					String email = cursor.getString(cursor
							.getColumnIndex(Email.DATA));
					recipient = new Recipient(name, email);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString() + "");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return recipient;
		}
	}

	public static class UriRecipientTask extends RecipientTask {
		private static final String LOG_TAG = UriRecipientTask.class
				.getName();
		private final List<Integer> ids;

		public UriRecipientTask(ContactBox cb, long[] idsArray) {
			super(cb);

			this.ids = new ArrayList<Integer>();
			if (idsArray != null) {
				for (int i = 0, length = idsArray.length; i < length; ++i) {
					// Each long id is cast to int before it is stored.
					ids.add((int) idsArray[i]);
				}
			}

		}

		@Override
		protected void collectRecipients(Context context,
				List<Recipient> recipients) {
			ContentResolver resolver = context.getContentResolver();

			Recipient recipient;
			for (Integer id : this.ids) {
				recipient = this.queryRecipient(resolver, id);
				if (recipient != null) {
					recipients.add(recipient);
				}
			}
		}

		private Recipient queryRecipient(ContentResolver resolver, long id) {
			Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
			Cursor cursor = null;
			Recipient recipient = null;

			try {
				cursor = resolver
						.query(uri,
								new String[] { Email.DATA, Email.DISPLAY_NAME },
								null, null, null);

				if ((cursor != null) && cursor.moveToFirst()) {
					String name = cursor.getString(cursor
							.getColumnIndex(Email.DISPLAY_NAME));
					String email = cursor.getString(cursor
							.getColumnIndex(Email.DATA));
					recipient = new Recipient(name, email);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString() + "");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return recipient;
		}
	}

	private static class Recipient {
		public final String displayName;
		public final List<String> emails;

		/**
		 * Both values are required; a null throws, which the query helpers catch and treat as no
		 * recipient.
		 */
		public Recipient(String displayName, String email) {
			if ((displayName == null) || (email == null)) {
				throw new NullPointerException("");
			}

			this.displayName = displayName;
			this.emails = new ArrayList<String>(1);
			this.emails.add(email);
		}

		public CharSequence toChipText() {
			SpannableStringBuilder sCreated = new SpannableStringBuilder();
			sCreated.append(this.displayName).append(" ");
			sCreated.append("<").append(this.emails.get(0)).append(">");
			sCreated.append(", ");
			int end = sCreated.length() - 1;
			RecipientChipSpan chipSpan = new RecipientChipSpan(null,
					new RecipientEntry(0, this.displayName, this.displayName, -1,
							null, -1L, -1L, null, true), 0);
			sCreated.setSpan(chipSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			chipSpan.setDisplayName(this.displayName);
			return sCreated;
		}
	}

	/**
	 * 文本框内容改变 监听
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			lastText = arg0;
			// Keeps the suggestion drop-down as wide as the field.
			recipientText.setDropDownWidth(recipientText.getWidth());
			if (recipientText.isFocused())
				recipientText.getGlobalVisibleRect(visibleRect);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable edit) {
			// Records an undo action only outside loading and when the text differs from the
			// model's, so re-applying the stored text does not add a duplicate action. The edit is
			// copied and tagged with the editor's current page index.
			if (lastText != null && lastText.length() >= 0
					&& !AppFlags.isLoading()
					&& !edit.toString().equals(mNoteObject.getText().toString())) {
				if (context instanceof NoteViewEditorActivity) {
					NoteViewEditorActivity editor = (NoteViewEditorActivity) context;

					int index = ((NoteViewEditorActivity) context)
							.getCurrentIndex();
					editor.getNoteData().perform(
							ActionType.NOTE_OBJECT_SETTEXT, mNoteObject,
							new SpannableStringBuilder(edit), Integer.valueOf(index));
				}
			}

		}
	};

	/**
	 * Requests focus before appending so the appended text lands in the active field; the watcher
	 * records it unless loading is set.
	 */
	void appendText(CharSequence cs) {
		Log.d(TAG, "ContactBox append--cs---" + cs);
		recipientText.requestFocus();
		recipientText.append(cs);
	}

	private static final String TAG = ContactBox.class.getSimpleName();

	/**
	 * Appends the posted recipient text to the recipient field.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			Bundle data = message.getData();
			boolean isActionOn = data.getBoolean("need_do_action");
			if (isActionOn) {
				AppFlags.setLoading(false);
			} else {
				AppFlags.setLoading(true);
			}

			StringBuilder sb = (StringBuilder) message.obj;
			recipientText.append(sb.toString());
		}
	};

	@Override
	protected void onActivate() {
		onClick(recipientText);
	}

	@Override
	protected SpannableStringBuilder getContent() {
		// Returns the plain characters only; chip spans are not kept in the saved content.
		return new SpannableStringBuilder(recipientText.getText().toString());
	}

	@Override
	protected void onDeactivate() {
	}

	/**
	 * Loads recipients for the given email data ids.
	 */
	public class ContactEmailLoader extends Thread {
		private final ArrayList<Integer> ids;

		public ContactEmailLoader(ArrayList<Integer> ids) {
			assert ids != null;
			this.ids = ids;
		}

		/**
		 * Builds the String corresponding to the ids, suitable for the actual SQL
		 * request.
		 */
		private String buildIdClause() {
			int length = ids.size();
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			for (int i = 0; i < length; i++) {
				sb.append(ids.get(i).intValue());
				if (i < length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			return sb.toString();
		}

		@Override
		public void run() {

			Cursor cursor = null;
			List<Map<String, String>> recipients = new ArrayList<Map<String, String>>();
			try {
				cursor = getContext().getContentResolver().query(
						Email.CONTENT_URI, EMAIL_PROJECTION,
						Email._ID + " in " + buildIdClause(), null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						for (int i = 0; i < cursor.getCount(); ++i) {
							Map<String, String> recipient = new HashMap<String, String>();
							// Indexes follow EMAIL_PROJECTION: 5 is the display name and 3 the
							// address.
							recipient.put("name", cursor.getString(5));
							recipient.put("email", cursor.getString(3));
							recipients.add(recipient);
							cursor.moveToNext();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Runs even after a query error, posting whatever rows were read; an empty list
			// appends an empty string.
			postRecipients(recipients);
		}
	}
}
