/*
 * Provides a voice-note widget that records audio to a file, plays it back with a seek bar, and
 * keeps time tags that map playback positions to note pages. Button clicks, phone-call events, a
 * force-stop broadcast and recorder errors all lead into changeState. changeState drives the
 * AudioRecorder or MediaPlayer and then calls onStateChanged, which updates the controls and
 * stores the new recordState. While audio plays, a 100 ms handler loop moves the seek bar. If page
 * following is on, that loop also asks the editor activity to show the page tagged for the current
 * time. Callers must call release when done, because the constructor registers a call-state
 * listener.
 */
package com.melrolia.note.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.AudioRecorder;
import com.melrolia.note.util.AudioRecorder.FileStatus;
import com.melrolia.note.util.AudioRecorder.State;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts both as click listener for its own buttons and as the recorder's state listener;
 * onStateChanged is the only place after setup where recordState is written.
 */
public class VoiceRecordView extends FrameLayout implements View.OnClickListener, AudioRecorder.OnStateChangeListener {

	/**
	 * Converts between the millisecond positions used by MediaPlayer and tags and the whole
	 * seconds shown in the time texts.
	 */
	private final int msPerSecond = 1000;

	/**
	 * Path of the current audio file. It is set when a recording stops or through setFilePath, and
	 * cleared by deleteRecording. PLAY_IDLE and PLAY_STOP load the player from it.
	 */
	private String filePath = null;
	private String recordName;

	/**
	 * A broadcast with this action stops a running recording, but only while the receiver is
	 * registered, which happens on entering REC_ING.
	 */
	private IntentFilter stopFilter = new IntentFilter("FORCE_STOP_RECORDING");
	private BroadcastReceiver stopReceiver;

	private AlertDialog deleteDialog;
	private AlertDialog overwriteDialog;

	private AudioRecorder recorder;
	private MediaPlayer mediaPlayer;

	/**
	 * Changed only at the end of onStateChanged, so while changeState runs it still holds the
	 * state before the transition.
	 */
	private State recordState;
	/**
	 * FILE_BAD when the player could not prepare the file and FILE_SHORT when the file is under
	 * one second; either one makes play clicks show a toast instead of playing.
	 */
	private FileStatus playStatus;

	private TagView tagView;
	private ImageView deleteButton;
	private ImageView stopButton;
	private ImageView playButton;
	private ImageView markButton;
	private ImageView pageButton;

	private ImageView playStopButton;
	private ImageView pauseButton;

	private TextView totalTimeText;
	private TextView timeText;
	private SeekBar seekBar;
	private View seekBarZone;

	private TelephonyManager telephonyManager;

	/**
	 * Latest whole-second count reported by the recorder; the mark button and addTag turn it into
	 * a millisecond tag time.
	 */
	private int recordSeconds = 0;

	/**
	 * Page tagged at time 0 when a recording starts; set through setEmbeddedMode.
	 */
	private int pageNumber = 1;
	/**
	 * Last whole second for which the editor was sent to a page, so page changes happen at most
	 * once per second; -1 means none yet and is restored on PLAY_STOP.
	 */
	private int lastSecond = -1;

	private AudioRecorder.OnRecordErrorListener errorListener;

	/**
	 * In embedded mode only the play/pause, stop and page-follow controls are shown, and tags
	 * cannot be edited.
	 */
	private boolean embedded = false;

	private Context context;
	private NoteViewEditorActivity editor;

	/**
	 * Holds the view weakly so the telephony registration does not by itself keep the view alive;
	 * once the view is collected the callback does nothing.
	 */
	static class PhoneCallListener extends PhoneStateListener {

		WeakReference<VoiceRecordView> owner;

		public PhoneCallListener(VoiceRecordView owner) {
			this.owner = new WeakReference<VoiceRecordView>(owner);
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			VoiceRecordView view = owner.get();
			if (view == null)
				return;

			// Both an incoming ring and an active call stop recording or playback.
			if ((state == TelephonyManager.CALL_STATE_RINGING) || (state == TelephonyManager.CALL_STATE_OFFHOOK)) {
				view.stopIfInterrupted();
			}
		}
	}

	/**
	 * Acts only on REC_ING and PLAY_ING, so paused playback stays paused and shows no toast;
	 * stopCurrent picks whether the recorder or the player is stopped.
	 */
	void stopIfInterrupted() {
		if (recordState == State.REC_ING || recordState == State.PLAY_ING) {
			stopCurrent();
			ToastUtil.showToast(context, R.string.note_recording_stop);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener, the handler and
	 * progressUpdater are all set before the constructor registers the listener.
	 */
	PhoneCallListener phoneListener = new PhoneCallListener(this);

	public void setName(String name) {
		this.recordName = name;
	}

	public VoiceRecordView(Context context) {
		super(context);
		this.context = context;

		// The view must be constructed with a NoteViewEditorActivity as context; the cast fails
		// otherwise, and page changes are sent to this activity.
		editor = (NoteViewEditorActivity) this.context;

		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		// This registration stays in place until release unregisters it.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		initViews();
	}

	private void initViews() {
		inflate(context, R.layout.view_record, this);

		seekBarZone = findViewById(R.id.seekbar_zone);
		tagView = (TagView) findViewById(R.id.play_tag);
		tagView.setOnManualTagClickListener(new TagView.OnManualTagClickListener() {

			@Override
			public void onManualTagClick(int time) {
				if (seekBar == null || mediaPlayer == null)
					return;

				// Seeks to the tag time and maps it onto the 0..1000 seek bar scale; for example,
				// a tag at 30000 ms in a 120000 ms file gives progress 250.
				int duration = mediaPlayer.getDuration();
				int position = (int) ((long) time * 1000 / duration);
				mediaPlayer.seekTo(time);
				seekBar.setProgress(position);
			}
		});

		stopButton = (ImageView) findViewById(R.id.record_stop);
		playButton = (ImageView) findViewById(R.id.record_play);
		markButton = (ImageView) findViewById(R.id.record_mark);
		deleteButton = (ImageView) findViewById(R.id.record_delete);
		pageButton = (ImageView) findViewById(R.id.record_playpage);

		timeText = (TextView) findViewById(R.id.record_time);
		totalTimeText = (TextView) findViewById(R.id.record_totaltime);

		stopButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		markButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		pageButton.setOnClickListener(this);
		pageButton.setSelected(true);

		playStopButton = (ImageView) findViewById(R.id.play_stop);
		pauseButton = (ImageView) findViewById(R.id.play_pause);
		seekBar = (SeekBar) findViewById(R.id.play_seekbar);
		// The seek bar works in thousandths of the file's duration; progressUpdater and the seek
		// listener convert in both directions.
		seekBar.setMax(1000);

		playStopButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);

		recordState = State.REC_IDLE;
		playStatus = FileStatus.NORMAL;

		// Nothing can be played, deleted or marked until a recording or file exists.
		playButton.setEnabled(false);
		deleteButton.setEnabled(false);
		markButton.setEnabled(false);

		timeText.setText(formatTime(0));
		totalTimeText.setText(formatTime(0));

		// Recorder errors are sent as the message code to the handler, so the reaction runs on the
		// handler's thread.
		errorListener = new AudioRecorder.OnRecordErrorListener() {

			@Override
			public void onRecordError(int errorCode) {
				handler.sendEmptyMessage(errorCode);
			}
		};
	}

	/**
	 * The null check keeps the receiver from being registered twice when REC_ING is entered again.
	 */
	private void registerStopReceiver() {
		if (stopReceiver == null) {
			stopReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Ignores the broadcast unless a recording is in progress; otherwise it stops
					// the recording just as the stop button does.
					if (recorder != null) {
						if (recorder.isRecording()) {
							changeState(AudioRecorder.State.REC_STOP);
						}
					}
				}
			};
			context.registerReceiver(stopReceiver, stopFilter);
		}
	}

	private void unregisterStopReceiver() {
		if (stopReceiver != null) {
			context.unregisterReceiver(stopReceiver);
			stopReceiver = null;
		}
	}

	/**
	 * Performs the action for the requested state and returns false when it cannot, for example
	 * with no player or after a failed prepare. Most branches end by calling onStateChanged. The
	 * REC_ING branch does not, so recordState changes there only when onStateChanged is reached
	 * through the recorder, which gets this view as its state listener.
	 */
	private boolean changeState(State state) {
		boolean success = true;

		switch (state) {
		case REC_IDLE:

			// Stops whichever of the player or the recorder is running before the UI is reset.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
			if (recorder != null) {
				if (recorder.isRecording()) {
					recorder.stopRecording();
				}
			}

			this.onStateChanged(state);
			break;

		case REC_ING:
			// Pauses other music and takes transient audio focus before recording starts.
			pauseMusicPlayer();
			requestTransientAudioFocus();
			// The recorder is created once and reused for later recordings; its progress, error
			// and state callbacks are attached only when it is created.
			if (recorder == null) {
				recorder = new AudioRecorder(this.context, recordName);
				recorder.setProgressListener(new AudioRecorder.OnProgressListener() {

					@Override
					public void onProgress(final int second) {
						// Progress comes from the recorder and is posted to the handler, so the
						// text views are updated on the handler's thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								updateRecordTime(second);
							}
						});
					}
				});
				recorder.setErrorListener(errorListener);
				recorder.setStateListener(this);

			}

			AppFlags.setNoteModified(true);
			AppFlags.setPageModified(true);

			// A false return here makes the caller show the recording-error toast.
			success = recorder.startRecording();
			break;

		case REC_STOP:
			if (recorder == null) {
				success = false;
				break;
			}

			if (!recorder.stopRecording()) {
				success = false;
				break;
			}

			// After a successful stop, the recorded file becomes the one to play, and the view
			// moves straight on to PLAY_IDLE.
			filePath = recorder.getFilePath();

			success = changeState(State.PLAY_IDLE);
			break;

		case PLAY_IDLE:
			playStatus = FileStatus.NORMAL;

			// The player is reused; reset returns it to idle so that a new data source can be set.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				mediaPlayer.reset();
			}

			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
			} catch (Exception ex) {
				// A file that cannot be prepared still reaches onStateChanged, so the UI shows a
				// zero duration, and FILE_BAD blocks later play clicks.
				playStatus = FileStatus.FILE_BAD;
				this.onStateChanged(state);
				success = false;
				break;
			}

			// When playback ends, only the UI is reset; the player is not re-prepared here as it
			// is in PLAY_STOP.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					onStateChanged(State.PLAY_STOP);
				}
			});

			this.onStateChanged(state);
			break;
		case PLAY_ING:
			pauseMusicPlayer();
			if (mediaPlayer == null) {
				success = false;
				break;
			}

			mediaPlayer.start();
			this.onStateChanged(state);
			break;
		case PLAY_PAUSE:
			// Pausing fails unless the player is actually playing.
			if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
				success = false;
				break;
			}

			mediaPlayer.pause();
			this.onStateChanged(state);
			break;
		case PLAY_STOP:
			if (mediaPlayer == null) {
				success = false;
				break;
			}

			// Stopping is done by resetting and re-preparing the same file, which leaves the
			// player ready to start again from the beginning. A failed prepare marks the file bad
			// without calling onStateChanged.
			mediaPlayer.reset();

			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
			} catch (Exception ex) {
				playStatus = FileStatus.FILE_BAD;
				success = false;
				break;
			}

			this.onStateChanged(state);
			break;
		default:
			success = false;
			break;
		}

		return success;
	}

	private void updateRecordTime(int second) {
		// Beyond 7200 seconds, two hours, the recording is stopped; the reported time is still
		// shown.
		if (second > 7200) {
			ToastUtil.showToast(context, R.string.fih_notepad_recording_max_time);
			stopCurrent();
		}

		recordSeconds = second;
		totalTimeText.setText(formatTime(second));
	}

	/**
	 * Splits seconds into hours, minutes and seconds for the format resource; for example, 3725
	 * gives hour 1 with 125 left over, then minute 2 and second 5.
	 */
	private String formatTime(int seconds) {
		long hour = 0, min = 0, second = seconds;
		if (second >= 3600) {
			hour = second / 3600;
			second = (int) (second - hour * 3600);
		}
		if (second >= 60) {
			min = second / 60;
			second = (int) (second - min * 60);
		}
		return String.format(context.getResources().getString(R.string.fih_note_record_time_format), hour,
				min, second);
	}

	@Override
	public void onClick(View view) {
		int timeInMs = 0;
		switch (view.getId()) {
		case R.id.record_stop:
			// Depending on the state, the button starts a recording, stops one, or asks to
			// overwrite an existing one; toggleRecording repeats the same choice.
			if (recordState == State.REC_IDLE) {
				// Start a new recording.
				if (CommonUtils.isPhoneCallActive(context)) {
					ToastUtil.showToast(context, R.string.note_cannot_record_now);
					break;
				}

				if (!CommonUtils.hasEnoughStorage()) {
					ToastUtil.showToast(context, R.string.fih_warning_memory_low);
					break;
				}

				if (!changeState(State.REC_ING)) {
					ToastUtil.showToast(context, R.string.fih_recordview_recording_error);
				}

			} else if (recordState == State.REC_ING) {
				// Stop current recording.
				AppFlags.setNoteModified(true);
				changeState(State.REC_STOP);

			} else {
				// Prepare to Start a new recording.
				if (CommonUtils.isPhoneCallActive(context)) {
					ToastUtil.showToast(context, R.string.note_cannot_record_now);
					break;
				}

				if (!CommonUtils.hasEnoughStorage()) {
					ToastUtil.showToast(context, R.string.fih_warning_memory_low);
					break;
				}

				// The overwrite dialog is built once and reused until dismissDialogs drops it.
				if (overwriteDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.fih_notepad_edit_overwrite_record)
							.setMessage(R.string.fih_notepad_edit_overwrite_record_message)
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									// Playback is stopped and the old file and tags are deleted
									// before the new recording starts.
									if (mediaPlayer != null) {
										if (mediaPlayer.isPlaying()) {
											mediaPlayer.stop();
										}
									}
									deleteRecording();

									if (!changeState(State.REC_ING)) {
										ToastUtil.showToast(context,
												R.string.fih_recordview_recording_error);
									}
								}
							});
					overwriteDialog = builder.create();
				}

				overwriteDialog.show();
			}
			break;
		case R.id.record_play:
		case R.id.play_pause:
			// These stats events are sent on every click, even when the click is then refused.
			StatsReporter.trackEvent((NoteViewEditorActivity) context, "preview_mode_voice_play_btn",
					"preview_mode_voice_play_btn", 1);
			StatsReporter.onDataEvent((NoteViewEditorActivity) context, 437, 42101, "preview_mode_voice_play_btn");

			// Play works only from the idle, paused or stopped playback states; in the recording
			// states the click does nothing beyond the stats events.
			if (recordState == State.PLAY_IDLE || recordState == State.PLAY_PAUSE
					|| recordState == State.PLAY_STOP) {

				switch (playStatus) {
				case FILE_BAD:
					ToastUtil.showToast(context, R.string.fih_recordview_play_error);
					return;
				case FILE_SHORT:
					ToastUtil.showToast(context, R.string.fih_notepad_recording_short);
					return;
				default:
					break;
				}

				changeState(State.PLAY_ING);
			} else if (recordState == State.PLAY_ING) {
				changeState(State.PLAY_PAUSE);
			}
			break;
		case R.id.record_mark:
			// The tag time comes from the player position while playing, or from the recorded
			// seconds while recording (12 seconds gives 12000); in other states the tag goes at 0.
			if (recordState == State.PLAY_ING) {
				timeInMs = mediaPlayer.getCurrentPosition();
			} else if (recordState == State.REC_ING) {
				timeInMs = recordSeconds * msPerSecond;
			}

			int result = tagView.addManualTag(timeInMs);

			// Only results 0 and -1 produce a toast; any other result is silent.
			if (result == 0) {
				ToastUtil.showToast(context, R.string.record_tag_added);
			} else if (result == -1) {
				ToastUtil.showToast(context, R.string.record_tag_interval_short);
			}
			break;
		case R.id.play_stop:
			changeState(State.PLAY_STOP);
			break;
		case R.id.record_delete:
			if (deleteDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(R.string.fih_notepad_edit_remove_record)
						.setMessage(R.string.fih_notepad_edit_remove_record_message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (recorder != null) {
									// The path is read from the recorder first, so a recording
									// still in progress can be deleted too.
									filePath = recorder.getFilePath();
									if (recorder.isRecording()) {
										recorder.stopRecording();
									}
								}

								if (mediaPlayer != null) {
									if (mediaPlayer.isPlaying()) {
										mediaPlayer.stop();
									}
								}

								// Removing the file and tags and then entering REC_IDLE leaves the
								// view as if nothing had been recorded.
								deleteRecording();
								AppFlags.setNoteModified(true);
								changeState(State.REC_IDLE);
							}
						}).setNegativeButton(android.R.string.cancel, null);

				deleteDialog = builder.create();
			}

			deleteDialog.show();
			break;
		case R.id.record_playpage:
			// Toggles whether playback makes the editor follow the tagged pages.
			pageButton.setSelected(!pageButton.isSelected());
			break;
		default:
			break;
		}
	}

	private void pauseMusicPlayer()
	{
		// Broadcasts a pause command so that a music player listening for this action stops before
		// recording or playback.
		Intent intent = new Intent("com.melrolia.music.musicservicecommand.pause");
		context.sendBroadcast(intent);
	}
	
	private void requestTransientAudioFocus() {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Requests transient focus on the music stream with no focus-change listener, so later
		// focus changes go unobserved.
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
	
	/**
	 * Always clears the tags. The file is removed only if a path is set; otherwise a toast says
	 * there is no record.
	 */
	private void deleteRecording() {
		tagView.clearAll();
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}

			filePath = null;
		} else {
			ToastUtil.showToast(context, R.string.fih_notepad_recording_has_no_record);
		}
	}

	/**
	 * Created without a looper argument, so it is bound to the thread that constructs the view; it
	 * carries recorder error codes and runs progressUpdater.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int errorCode = msg.what;

			switch (errorCode) {
			// Code 1 is the only error handled: it stops the recording, which also loads the file
			// for playback, and shows the low-memory toast.
			case 1:
				changeState(State.REC_STOP);
				ToastUtil.showToast(context, R.string.fih_warning_memory_low);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onStateChanged(State state) {
		switch (state) {
		case REC_IDLE:
			unregisterStopReceiver();

			// Ends any playback progress loop.
			handler.removeCallbacks(progressUpdater);

			stopButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setEnabled(false);
			playButton.setImageResource(R.drawable.note_record_play);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setEnabled(false);

			timeText.setVisibility(View.GONE);
			seekBarZone.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			playStopButton.setVisibility(View.GONE);

			totalTimeText.setText(formatTime(0));
			break;
		case REC_ING:
			registerStopReceiver();

			handler.removeCallbacks(progressUpdater);

			markButton.setEnabled(true);
			deleteButton.setEnabled(true);
			playButton.setEnabled(false);
			stopButton.setImageResource(R.drawable.note_record_stop);
			playButton.setImageResource(R.drawable.note_record_play);

			seekBarZone.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);

			totalTimeText.setText(formatTime(0));
			// Adds a page-switch entry for pageNumber at time 0.
			tagView.applyOp(0, pageNumber, TagView.EditOp.SWITCH_PAGE, false);
			break;
		case REC_STOP:
			unregisterStopReceiver();

			markButton.setEnabled(false);
			stopButton.setImageResource(R.drawable.note_record_record);
			break;
		case PLAY_IDLE:
			handler.removeCallbacks(progressUpdater);

			int duration = 0;
			// Only a file that prepared has its duration read; a FILE_BAD file keeps duration 0
			// and gets no seek listener.
			if (playStatus == FileStatus.NORMAL) {
				duration = mediaPlayer.getDuration();
				// Files under one second become FILE_SHORT and are refused when play is pressed.
				if (duration < msPerSecond) {
					playStatus = FileStatus.FILE_SHORT;
				} else {
					playStatus = FileStatus.NORMAL;
				}

				tagView.setDuration(duration);
				seekBarZone.setVisibility(View.VISIBLE);
				seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (mediaPlayer != null) {
							// Converts thousandths back to milliseconds: progress 250 in a 120000
							// ms file is 30000 ms. Only user drags seek the player, and they
							// switch pages at most once per second.
							int position = (int) (((long) mediaPlayer.getDuration() * progress) / 1000);
							if (fromUser) {
								mediaPlayer.seekTo(position);
								int second = position / msPerSecond;
								if (pageButton.isSelected() && lastSecond != second) {
									editor.goToPage(tagView.pageForTime(position));
									lastSecond = second;
								}
							}
							// The elapsed-time text follows both user drags and progressUpdater's
							// updates.
							timeText.setText(formatTime(position / msPerSecond));
						}
					}
				});
			}

			timeText.setVisibility(View.VISIBLE);
			timeText.setText(formatTime(0));
			totalTimeText.setText(formatTime(duration / msPerSecond));

			// Embedded mode swaps the record controls for play/pause, stop and page-follow.
			if (embedded) {
				stopButton.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				markButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);

				playStopButton.setVisibility(View.VISIBLE);
				playStopButton.setEnabled(false);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.note_record_play);
				pageButton.setVisibility(View.VISIBLE);
				pageButton.setEnabled(true);
			} else {
				stopButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				markButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setEnabled(true);
				playButton.setEnabled(true);

				pauseButton.setVisibility(View.GONE);
				playStopButton.setVisibility(View.GONE);
				playButton.setImageResource(R.drawable.note_record_play);
				pageButton.setVisibility(View.GONE);
			}

			break;
		case PLAY_ING:
			// Every start, including a resume after pause, first sends the editor to the page
			// tagged at time 0.
			editor.goToPage(tagView.pageForTime(0));

			// Starts the 100 ms progress loop at once.
			handler.postDelayed(progressUpdater, 0);

			if (embedded) {
				pauseButton.setImageResource(R.drawable.note_record_pause);
				playStopButton.setEnabled(true);
				pageButton.setEnabled(false);
			} else {
				markButton.setEnabled(true);
				playButton.setImageResource(R.drawable.note_record_pause);
			}
			break;
		case PLAY_PAUSE:
			handler.removeCallbacks(progressUpdater);

			if (embedded) {
				pauseButton.setImageResource(R.drawable.note_record_play);
				pageButton.setEnabled(true);
			} else {
				markButton.setEnabled(false);
				playButton.setImageResource(R.drawable.note_record_play);
			}
			break;
		case PLAY_STOP:
			// Resets the once-per-second guard so page following begins again from the first
			// second.
			lastSecond = -1;

			handler.removeCallbacks(progressUpdater);

			seekBar.setProgress(0);
			timeText.setText(formatTime(0));

			if (embedded) {
				pageButton.setEnabled(true);
				playStopButton.setEnabled(false);
				pauseButton.setImageResource(R.drawable.note_record_play);
			} else {
				markButton.setEnabled(false);
				playButton.setImageResource(R.drawable.note_record_play);
			}
			break;
		default:
			break;
		}

		recordState = state;
	}

	/*
	 * Give the view the path of an existing record to enable playing.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * A recording goes through REC_STOP, which then prepares playback; playing or paused audio is
	 * reset to the start; any other state is left alone.
	 */
	public void stopCurrent() {
		switch (recordState) {
		case REC_ING:
			changeState(State.REC_STOP);
			break;
		case PLAY_ING:
		case PLAY_PAUSE:
			changeState(State.PLAY_STOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters the call listener and the stop receiver, releases the player, stops any recording
	 * and detaches the callbacks from the player and recorder, then drops both references.
	 */
	public void release() {
		if (telephonyManager != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		if (mediaPlayer != null) {
			// The completion listener and the progress loop are detached before the player is
			// released, so neither touches it afterwards.
			mediaPlayer.setOnCompletionListener(null);
			handler.removeCallbacks(progressUpdater);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (recorder != null) {
			recorder.setProgressListener(null);
			recorder.setErrorListener(null);
			if (recorder.isRecording()) {
				recorder.stopRecording();
			}
			recorder = null;
		}
		unregisterStopReceiver();
	}

	/**
	 * Moves the seek bar to the player position in thousandths (30000 of 120000 ms gives 250) and
	 * reschedules itself every 100 ms. Removing pending posts first keeps only one loop running,
	 * and a null player or zero duration ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (mediaPlayer == null || mediaPlayer.getDuration() == 0) {
				return;
			}

			int totalDuration = mediaPlayer.getDuration();
			int currentPos = mediaPlayer.getCurrentPosition();

			seekBar.setProgress((int) ((1000L * currentPos) / totalDuration));
			handler.removeCallbacks(progressUpdater);
			handler.postDelayed(progressUpdater, 100);

			int second = currentPos / msPerSecond;
			// Page following runs only while the page button is selected, and at most once per
			// whole second.
			if (!pageButton.isSelected() || lastSecond == second) {
				return;
			}

			editor.goToPage(tagView.pageForTime(currentPos));
			lastSecond = second;
		}
	};

	/**
	 * Stores the page for new recordings and sets whether tags can be edited. The player is
	 * re-prepared in PLAY_IDLE when the mode changes, or when the view is idle with a file already
	 * set, for example after setFilePath on a new view.
	 */
	public void setEmbeddedMode(boolean embedded, int pageNumber) {
		this.pageNumber = pageNumber;

		if (embedded) {
			tagView.setEditable(false);
		} else {
			tagView.setEditable(true);
		}

		if (embedded != this.embedded
				|| (recordState == State.REC_IDLE && filePath != null)) {
			this.embedded = embedded;
			changeState(State.PLAY_IDLE);
		}
	}

	public boolean isRecording() {
		if (recorder == null)
			return false;

		return recorder.isRecording();
	}

	public void dismissDialogs() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}

		if (overwriteDialog != null) {
			overwriteDialog.dismiss();
			overwriteDialog = null;
		}
	}

	public boolean addTag(int pageNumber, TagView.EditOp op, Object data) {
		boolean added = false;

		// While recording, a positive page number is tagged at the current recording time in ms.
		// Otherwise, every op except SWITCH_PAGE is applied to the pages.
		if (pageNumber > 0 && recordState == State.REC_ING) {
			tagView.applyOp(recordSeconds * msPerSecond, pageNumber, op, data);
			added = true;
		} else if (op != TagView.EditOp.SWITCH_PAGE) {
			tagView.applyOpToPages(pageNumber, op, data);
		}

		// True only when the tag was placed on the recording timeline.
		return added;
	}

	/**
	 * Each entry maps a time key to a page value; both are parsed as ints and applied in insertion
	 * order as SWITCH_PAGE tags. For example, 0 to 1 followed by 15000 to 2 switches to page 2 at
	 * 15000. Entries that fail to parse are skipped.
	 */
	public void setAutoTags(LinkedHashMap<String, String> opMap) {
		if (opMap == null || opMap.size() <= 0)
			return;

		String key, value;
		for (Map.Entry<String, String> entry : opMap.entrySet()) {
			key = entry.getKey();
			value = entry.getValue();

			try {
				int position = Integer.valueOf(key);
				int page = Integer.valueOf(value);

				tagView.applyOp(position, page, TagView.EditOp.SWITCH_PAGE, false);
			} catch (NumberFormatException ex) {
			}
		}
	}

	public void applyEncodedOps(ArrayList<String> encodedOps) {
		if (encodedOps == null || encodedOps.size() <= 0)
			return;

		// Empty or null lists are ignored; otherwise decoding is left to the tag view.
		tagView.applyEncodedOps(encodedOps);
	}

	public LinkedHashMap<String, String> getAutoTags() {
		return tagView.getAutoTags();
	}

	/**
	 * Each string is parsed as a tag time; entries that fail to parse are skipped, and
	 * addManualTag's result is ignored, so no toast appears.
	 */
	public void setManualTags(String[] strings) {
		if (strings == null || strings.length <= 0)
			return;

		int tagPosition;
		for (int index = 0; index < strings.length; index++) {
			try {
				tagPosition = Integer.valueOf(strings[index]);
				tagView.addManualTag(tagPosition);
			} catch (NumberFormatException ex) {
			}
		}
	}

	public String[] getManualTags() {
		return tagView.getManualTags();
	}

	/**
	 * Lets code outside the view trigger the same choice as the record/stop button: start, stop,
	 * or confirm an overwrite.
	 */
	public void toggleRecording() {
		if (recordState == State.REC_IDLE) {
			// Start a new recording.
			if (CommonUtils.isPhoneCallActive(context)) {
				ToastUtil.showToast(context, R.string.note_cannot_record_now);
			} else if (!CommonUtils.hasEnoughStorage()) {
				ToastUtil.showToast(context, R.string.fih_warning_memory_low);
			} else if (!changeState(State.REC_ING)) {
				ToastUtil.showToast(context, R.string.fih_recordview_recording_error);
			}
		} else if (recordState == State.REC_ING) {
			// Stop current recording.
			AppFlags.setNoteModified(true);
			changeState(State.REC_STOP);
		} else {
			// Prepare to Start a new recording.
			if (CommonUtils.isPhoneCallActive(context)) {
				ToastUtil.showToast(context, R.string.note_cannot_record_now);
			} else if (!CommonUtils.hasEnoughStorage()) {
				ToastUtil.showToast(context, R.string.fih_warning_memory_low);
			} else {
				// Shares the cached overwrite dialog with the click path, so whichever path builds
				// it first supplies it to both.
				if (overwriteDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.fih_notepad_edit_overwrite_record)
							.setMessage(R.string.fih_notepad_edit_overwrite_record_message)
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									if (mediaPlayer != null) {
										if (mediaPlayer.isPlaying()) {
											mediaPlayer.stop();
										}
									}
									deleteRecording();

									if (!changeState(State.REC_ING)) {
										ToastUtil.showToast(context,
												R.string.fih_recordview_recording_error);
									}
								}
							});
					overwriteDialog = builder.create();
				}

				overwriteDialog.show();
			}
		}
	}
}
