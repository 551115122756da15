/*
 * Provides the audio panel of the note editor: it records a clip, plays it back with a seek bar,
 * and keeps time tags that link points in the recording to note pages. Button taps and outside
 * events (phone calls, a force-stop broadcast, recorder errors, the time limit) go through
 * changeState, which drives the recorder or MediaPlayer and then calls onStateChange to redraw the
 * controls and store the new mMState. While playback runs, mUpdateSeekBar reposts itself every 100
 * ms on mHandler to move the bar and, when page following is on, turn the editor to the tagged
 * page. The host activity restores and saves the file path and tags through the setters and
 * getters, calls show to enter edit or view mode, and calls dispose to release the player,
 * recorder, call listener and receiver.
 */
package com.melrolia.note.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.melrolia.note.utility.FihRecorder;
import com.melrolia.note.utility.LogTool;
import com.melrolia.note.utility.SaveHelper;
import com.melrolia.note.utility.ToastUtil;
import com.melrolia.note.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecordView extends FrameLayout implements View.OnClickListener,FihRecorder.StateChangeListener
{
	private static final String TAG = "RecordView";
	/**
	 * Recording limit of two hours; updateShowTime stops recording once a progress report goes
	 * past it.
	 */
	private static final int RECORD_MAX_TIME = 7200; // seconds
	/**
	 * Seek bar resolution: progress runs 0..1000 and is mapped to and from milliseconds of the
	 * clip.
	 */
	private final int SEEK_BAR_MAX = 1000;
	
	private String mName;
	private String mFilePath = null;
	private ImageView mRecordStop;// 停止以及录制
	private ImageView mRecordPlay;// 播放以及暂停
	private ImageView mRecordMark;//当前位置添加录音笔记
	private ImageView mRecordDelete;//删除录制的音频文件
	private ImageView mRecordPlayPage;// 播放电子页跟随录音。默认打开
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private ImageView mPlayStop;// 停止播放录音
	private ImageView mPlayPause;//需要同暂停按键做动态切换
	private SeekBar mPlayBar;//音频文件播放进度条
	private View mTagSeekBarView;
	private TagView	mTagView;
	private NoteViewEditorActivity mActivity;
	private BroadcastReceiver mReceiver;//强制停止录制广播接收者对象
	private IntentFilter mFilter = new IntentFilter("FORCE_STOP_RECORDING");
	private MediaPlayer mPlayer;//播放音频管理类
	private FihRecorder mRecorder;
	private FihRecorder.MediaState mMState;
	private FihRecorder.MediaError mMError;
    private TelephonyManager mTelephonyManager;
	private AlertDialog mDeleteDialog;
    private AlertDialog mRerecordDialog;
	private Context mContext;
	private FihRecorder.ErrorListener mErrorListener;
	/**
	 * Whole seconds reported by the recorder's progress callback; record_mark and autoPageTag
	 * multiply it by 1000 to get milliseconds.
	 */
	private int mCurRecordTime = 0;// s, for indicating current recording progress time  
	/**
	 * Page given by show; it becomes the page of the time-0 auto tag added when recording starts.
	 */
	private int mCurPage = 1; // for tagging page
	/**
	 * Last playback second for which the editor was turned to a tagged page, so the page is looked
	 * up at most once per second; -1 means none yet, which is why PLAY_STOP resets it.
	 */
	private int mSearchedTime = -1; // s. indicate the recording search time and tack the playing page
	private boolean isOnlyPlay = false; // Note is view mode or not

	/**
	 * Runs on the thread that creates the view, so recorder errors and progress posted from other
	 * threads reach the UI here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Code 1 from the recorder's error listener stops recording and shows the low-memory
			// warning; other codes only reach the base handler.
			case 1: // recorder error
				changeState(FihRecorder.MediaState.REC_STOP);
				ToastUtil.showToast(mContext, R.string.fih_warning_memory_low); 
				break;
			}

			super.handleMessage(msg);
		};
	};
	
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
    	
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        	
            super.onCallStateChanged(state, incomingNumber);
            
            // Ringing or an answered call stops an active recording or playback; a paused playback
            // matches neither state and is left as is.
            if((state == TelephonyManager.CALL_STATE_RINGING ||
            		state == TelephonyManager.CALL_STATE_OFFHOOK) &&
            		(mMState == FihRecorder.MediaState.REC_ING || mMState == FihRecorder.MediaState.PLAY_ING))
            {
            	stop();    
            	ToastUtil.showToast(mContext, R.string.note_recording_stop);
            }
        }
    };

	//播放进度条更新线程
	private Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null) {
				int duration = mPlayer.getDuration();
				int position = mPlayer.getCurrentPosition();
				// Position is widened to long before multiplying so large millisecond values
				// cannot overflow; e.g. 90000 ms of a 360000 ms clip gives 90000*1000/360000 =
				// 250.
				mPlayBar.setProgress((int) ((long) position * SEEK_BAR_MAX / duration));
				// Removing first keeps only one pending copy of this runnable before scheduling
				// the next tick.
				mHandler.removeCallbacks(mUpdateSeekBar);
				mHandler.postDelayed(mUpdateSeekBar, 100);
				int second = position / 1000;
				// Page following only fires when the page button is selected and the second has
				// changed since the last lookup.
				if (mRecordPlayPage.isSelected() && (mSearchedTime != second)) {
					mActivity.playPageWithRecord(mTagView.getTaggedPage(position));
					mSearchedTime = second;
				}
			}
		}
	};
	
	public void setName(String name){
		this.mName = name;
	}
	
    /**
     * The context is cast to NoteViewEditorActivity, so this view can only be created by that
     * activity; the call listener registered here stays active until dispose.
     */
    public RecordView(Context context) {
        super(context);
        mContext = context;
        mActivity = (NoteViewEditorActivity)mContext;
        mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		init();
    } 
	
    private void init() {
        inflate(mContext, R.layout.view_record, this);
        mTagSeekBarView = findViewById(R.id.seekbar_zone);

		mTagView = (TagView)findViewById(R.id.play_tag);
		mTagView.setOnManualTagClickListener(new TagView.OnManualTagClickListener()
		{

			@Override
			public void onManualTagClick(int clickTime)
			{
				if(mPlayBar != null && mPlayer != null)
				{
					// Converts the tag's millisecond time to bar progress the same way
					// mUpdateSeekBar does, then seeks the player to that time.
					int barProgress = (int) ((long) clickTime * SEEK_BAR_MAX / mPlayer.getDuration());
					mPlayer.seekTo(clickTime);
					mPlayBar.setProgress(barProgress);
				}
			}
		});

        mRecordStop = (ImageView)this.findViewById(R.id.record_stop);
        mRecordPlay = (ImageView)this.findViewById(R.id.record_play);
        mRecordMark = (ImageView)this.findViewById(R.id.record_mark);
        mRecordDelete = (ImageView)this.findViewById(R.id.record_delete);
        mRecordPlayPage = (ImageView)this.findViewById(R.id.record_playpage);        
        mCurrentTime = (TextView)this.findViewById(R.id.record_time);
        mTotalTime = (TextView)this.findViewById(R.id.record_totaltime);
		
        mRecordStop.setOnClickListener(this);
        mRecordPlay.setOnClickListener(this);
        mRecordMark.setOnClickListener(this);
        mRecordDelete.setOnClickListener(this);
        mRecordPlayPage.setOnClickListener(this);
        
        // Page following starts on, so playback turns pages unless the user turns it off.
        mRecordPlayPage.setSelected(true); //default selected
        
		mPlayStop = (ImageView)this.findViewById(R.id.play_stop);
		mPlayPause = (ImageView)this.findViewById(R.id.play_pause);
		mPlayBar = (SeekBar)this.findViewById(R.id.play_seekbar);
		mPlayBar.setMax(SEEK_BAR_MAX);
		
		mPlayStop.setOnClickListener(this);		
		mPlayPause.setOnClickListener(this);

        // Starts idle with no error; play, delete and mark stay disabled until there is a clip or
        // a recording.
        mMState = FihRecorder.MediaState.REC_IDLE;
        mMError = FihRecorder.MediaError.NORMAL;
		mRecordPlay.setEnabled(false);
		mRecordDelete.setEnabled(false);
		mRecordMark.setEnabled(false);      
	
		mCurrentTime.setText(formatTime(0));
		mTotalTime.setText(formatTime(0));
		
		// Forwards the recorder's error code as the message code, so it is handled by mHandler on
		// the UI thread.
		mErrorListener = new FihRecorder.ErrorListener(){
			@Override
			public void onError(int what)
			{
				mHandler.sendEmptyMessage(what);
			}			
		};
    }

 	/**
	 * 注册接收者
	 */
	private void registerReceiver(){
		// The null check keeps the receiver from being registered twice; onStateChange calls this
		// each time the recording state is entered.
		if(mReceiver == null){
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					LogTool.logD(TAG, "Receive STATUE_RECORDING_PAUSE");
					// The broadcast only stops a recording that is running; it is ignored
					// otherwise.
					if (mRecorder != null && mRecorder.isRecording()) {
						changeState(FihRecorder.MediaState.REC_STOP);
					}				
				}
			};
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}
	
	private void unregisterReceiver(){
		if(mReceiver != null){
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	
	/**
	 * Performs the media action for the requested state and returns false when it cannot; most
	 * branches then call onStateChange to update the controls and mMState. For REC_ING no
	 * onStateChange call is made here; this view is passed to the recorder as its state listener
	 * instead.
	 */
	private boolean changeState(final FihRecorder.MediaState state) {
		
		boolean ret = true;

		LogTool.logD(TAG, "changeState state: " + state);
		switch (state) {
		case REC_STOP:
			if (mRecorder == null) {
				ret = false;
			} else {
				// A successful stop takes the recorder's output path and at once prepares it for
				// playback, so the result is that of the PLAY_IDLE step.
				if (!mRecorder.stop()) {
					ret = false;
				} else {
					mFilePath = mRecorder.getPath();
	                ret = changeState(FihRecorder.MediaState.PLAY_IDLE);
				}
			}
			break;
		case REC_ING:
			stopFihMusic();
			// The recorder and its listeners are created on first use and reused for later
			// recordings; progress callbacks are reposted to mHandler before touching the views.
			if (mRecorder == null) {
				mRecorder = new FihRecorder(mContext, mName);
				mRecorder.setProgressListener(new FihRecorder.ProgressCallBack() {
					@Override
					public void onProgress(final int time) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateShowTime(time);
							}
						});
					}
				});
				mRecorder.setErrorListener(mErrorListener);
				mRecorder.setStateChangeListener(this);
			}
			// Marks the note as changed so the recording is part of the next save.
			SaveHelper.setContentChangeValue(true);
			SaveHelper.setScreenChange(true);
			ret = mRecorder.start();
			break;
		case PLAY_PAUSE:
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				onStateChange(state);
			} else {
				ret = false;
			}
			break;
		case PLAY_STOP:
			if (mPlayer == null) {
				ret = false;
			} else {
				// After reset a MediaPlayer needs a new data source and prepare before it can
				// start again, so stopping reloads the same file; a failed reload marks the file
				// bad and leaves the controls untouched.
				mPlayer.reset();
				try {
					mPlayer.setDataSource(mFilePath);
					mPlayer.prepare();
				} catch (Exception e) {
					LogTool.logD(TAG, "Init MediaPlayer2 Fail:e=" + e
							+ ", mFile: " + mFilePath);
					mMError = FihRecorder.MediaError.FILE_BAD;
					ret = false;
					break;
				}
				onStateChange(state);
			}
			break;
		case PLAY_ING:
			stopFihMusic();
			if (mPlayer == null) {
				ret = false;
			} else {
				mPlayer.start();
				onStateChange(state);
			}
			break;
		case PLAY_IDLE:
			// The error is cleared before each load, so a file that failed before is tried again.
			mMError = FihRecorder.MediaError.NORMAL;
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
			}
			try {
				mPlayer.setDataSource(mFilePath);
				mPlayer.prepare();
			} catch (Exception e) {
				LogTool.logD(TAG, "Init MediaPlayer2 Fail:e=" + e
						+ ", mFile: " + mFilePath);
				mMError = FihRecorder.MediaError.FILE_BAD;
				// On failure onStateChange still runs so the panel shows, with zero duration, and
				// the FILE_BAD error blocks later play taps.
				onStateChange(state);
				ret = false;
				break;
			}
			// Completion only redraws the controls as stopped; the completed player can be started
			// again from the beginning by PLAY_ING.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp)
				{			
					onStateChange(FihRecorder.MediaState.PLAY_STOP);				
				}	
			});			
			onStateChange(state);
			break;
		case REC_IDLE:
			// Returning to idle halts whatever is running before the controls are reset.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			if (mRecorder != null && mRecorder.isRecording()) {
				mRecorder.stop();
			}
			onStateChange(state);
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	private void updateShowTime(int time)
	{
		// A report past the limit stops recording, but the time is still stored and shown.
		if(time > RECORD_MAX_TIME)
		{
            ToastUtil.showToast(mContext, R.string.fih_notepad_recording_max_time);
			stop();
		}
		mCurRecordTime = time;
		mTotalTime.setText(formatTime(time));
	}
	
	private String formatTime(int time)
	{
		long hh = 0, mm = 0, ss = 0;
		// Splits whole seconds into hours, minutes and seconds; e.g. 3725 gives hh = 1, leaving
		// 125, then mm = 2 and ss = 5.
		if(time >= 60*60)
		{
			hh = time/3600;
			time -= 3600*hh;
		}
		if(time >= 60)
		{
			mm = time/60;
			time -= 60*mm;
		}
		ss = time;
		// The layout of the three fields comes from the string resource, which receives them as
		// long values.
		String timeFormat = mContext.getResources().getString(R.string.fih_note_record_time_format);

		return String.format(timeFormat, hh, mm, ss);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_stop:
			// The record button has three roles by state: start from idle, stop while recording,
			// and otherwise ask before replacing the existing clip.
			if (mMState == FihRecorder.MediaState.REC_IDLE) {
                // Recording is refused during a call or when storage cannot be written.
                if(Utils.isInCallOn(mContext))
                {
                	ToastUtil.showToast(mContext, R.string.note_cannot_record_now);
                    return;
                }
                if(!Utils.canWrite())
                {
                    ToastUtil.showToast(mContext, R.string.fih_warning_memory_low);
                    return;
                }
                if (!changeState(FihRecorder.MediaState.REC_ING)) {
                    ToastUtil.showToast(mContext, R.string.fih_recordview_recording_error);
                }				
			} else if(mMState == FihRecorder.MediaState.REC_ING){
                SaveHelper.setContentChangeValue(true);
				changeState(FihRecorder.MediaState.REC_STOP);				
			} else {
				if(Utils.isInCallOn(mContext))
                {
                	ToastUtil.showToast(mContext, R.string.note_cannot_record_now);
                    return;
                }
                if(!Utils.canWrite())
                {
                    ToastUtil.showToast(mContext, R.string.fih_warning_memory_low);
                    return;
                }
				// The dialog is built once and reused; removeDeleteDialog drops it so the next tap
				// builds a new one.
				if(mRerecordDialog == null)
				{
	                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.fih_notepad_edit_overwrite_record)
                		.setMessage(R.string.fih_notepad_edit_overwrite_record_message)
                		.setNegativeButton(android.R.string.cancel, null)
                		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if(mPlayer != null && mPlayer.isPlaying())
								{
									mPlayer.stop();
								}
								// Confirming deletes the old file and its tags before a new
								// recording starts.
								clearRecordFile();
				                if (!changeState(FihRecorder.MediaState.REC_ING)) {
				                    ToastUtil.showToast(mContext, R.string.fih_recordview_recording_error);
				                }		
							}

						});
					mRerecordDialog = builder.create();
				}
				mRerecordDialog.show();
			}
			break;
		case R.id.record_play:
		case R.id.play_pause:
			// Record-play and pause buttons share one toggle: any idle, paused or stopped playback
			// starts, and running playback pauses.
			if (mMState == FihRecorder.MediaState.PLAY_IDLE || mMState == FihRecorder.MediaState.PLAY_PAUSE || mMState == FihRecorder.MediaState.PLAY_STOP) {
				// A file that failed to load or is shorter than one second is never played; a
				// toast explains why.
				switch(mMError)
				{
				case FILE_BAD:
                    ToastUtil.showToast(mContext, R.string.fih_recordview_play_error);
					return;
				case FILE_SHORT:
					ToastUtil.showToast(mContext, R.string.fih_notepad_recording_short);
					return;
				default:
					;
				}
				changeState(FihRecorder.MediaState.PLAY_ING);
			}
			else if(mMState == FihRecorder.MediaState.PLAY_ING)
			{
				changeState(FihRecorder.MediaState.PLAY_PAUSE);
			}
			break;
		case R.id.record_playpage: {
			mRecordPlayPage.setSelected(!mRecordPlayPage.isSelected());
				}
			break;
		case R.id.record_mark:
			// Tag times are in milliseconds: the player position while playing, the last whole
			// recorded second times 1000 while recording, and 0 in any other state.
			int curTime = 0;
			if(mMState == FihRecorder.MediaState.PLAY_ING)
			{
				curTime = mPlayer.getCurrentPosition();
			}
			else if(mMState == FihRecorder.MediaState.REC_ING)
			{
				curTime = mCurRecordTime*1000;// the latest Recording time should be s
			}
			int result = mTagView.addManualTag(curTime);
			// Result 0 means added and -1 means too close to another tag; any other result shows
			// nothing.
			if(result == 0)
			{
				ToastUtil.showToast(mContext, R.string.record_tag_added);
			}
			else if(result == -1)
			{
				ToastUtil.showToast(mContext, R.string.record_tag_interval_short);
			}				
			break;
		case R.id.play_stop:
			changeState(FihRecorder.MediaState.PLAY_STOP);
			break;
		case R.id.record_delete:
			if (mDeleteDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.fih_notepad_edit_remove_record)
						.setMessage(R.string.fih_notepad_edit_remove_record_message)
						.setPositiveButton(android.R.string.ok,
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// A running recording is stopped and its path taken first,
										// so the clip just recorded is the file that gets deleted.
										if(mRecorder != null && mRecorder.isRecording())
										{
											mRecorder.stop();
											mFilePath = mRecorder.getPath();
										}
										if(mPlayer != null && mPlayer.isPlaying())
										{
											mPlayer.stop();
										}
										clearRecordFile();
										changeState(FihRecorder.MediaState.REC_IDLE);
									}
								})
						.setNegativeButton(android.R.string.cancel, null);
				mDeleteDialog = builder.create();
			}
			mDeleteDialog.show();
			break;
		default:
			break;
		}
	}
	
	private void stopFihMusic(){
		// close FIH music
		Intent stopFIHMusic = new Intent("com.melrolia.music.musicservicecommand.pause");
		mContext.sendBroadcast(stopFIHMusic);
	}
	
	/**
	 * 清除录音文件
	 */
	private void clearRecordFile() {
		// Tags are cleared even when there is no file; a null path only shows a toast.
		mTagView.clear();
		if (mFilePath != null) {
			File re = new File(mFilePath);
			if (re.exists()) {
				re.delete();
			}
			mFilePath = null;
		} else {
            ToastUtil.showToast(mContext, R.string.fih_notepad_recording_has_no_record);
		}
	}

	@Override
	public void onStateChange(FihRecorder.MediaState newstate) {
		LogTool.logD(TAG, "onStateChange oldstate: " + mMState + ", newstate: " + newstate);
	    switch (newstate) {
	    case REC_IDLE:
			// Leaving recording ends the force-stop receiver and the seek bar updates, then
			// restores the empty record-only layout.
			unregisterReceiver();
	    	mHandler.removeCallbacks(mUpdateSeekBar);
	    	mRecordStop.setVisibility(View.VISIBLE);
			mRecordPlay.setVisibility(View.VISIBLE);
			mRecordPlay.setEnabled(false);
			mRecordPlay.setImageResource(R.drawable.note_record_play);           
			mRecordDelete.setVisibility(View.VISIBLE);
			mRecordDelete.setEnabled(false);	
			mCurrentTime.setVisibility(View.GONE);
			mTagSeekBarView.setVisibility(View.GONE);
			mPlayPause.setVisibility(View.GONE);
			mPlayStop.setVisibility(View.GONE);
			mTotalTime.setText(formatTime(0));

	    	break;
	    case REC_ING:
			registerReceiver();			
	    	mHandler.removeCallbacks(mUpdateSeekBar);
			mRecordMark.setEnabled(true);
			mRecordDelete.setEnabled(true);
			mRecordPlay.setEnabled(false);
			mRecordStop.setImageResource(R.drawable.note_record_stop);
			mRecordPlay.setImageResource(R.drawable.note_record_play); 
			mTagSeekBarView.setVisibility(View.GONE);
			mCurrentTime.setVisibility(View.GONE);
			mTotalTime.setText(formatTime(0));
			// Each recording opens with a time-0 tag for the page given by show, so playback from
			// the start turns to that page.
			mTagView.addAutoTag(0, mCurPage, TagView.Operation.SWITCH_PAGE, false);
	    	break;
	    case REC_STOP:
			unregisterReceiver();	
			mRecordMark.setEnabled(false);
			mRecordStop.setImageResource(R.drawable.note_record_record);
	    	break;
	    case PLAY_IDLE:
	    	mHandler.removeCallbacks(mUpdateSeekBar);
	    	
	    	int duration = 0;
			// Duration is read only from a player that loaded; a failed load keeps 0 and skips the
			// tag bar and seek bar setup.
			if(mMError == FihRecorder.MediaError.NORMAL)
			{
				duration = mPlayer.getDuration();
				// Clips under 1000 ms are marked too short, and the play toggle then refuses to
				// play them.
				if(duration < 1000)//less than 1 second
				{
					mMError = FihRecorder.MediaError.FILE_SHORT;
				}
				else
				{
					mMError = FihRecorder.MediaError.NORMAL;
				}
				
				mTagView.show(duration);
				mTagSeekBarView.setVisibility(View.VISIBLE);
				mPlayBar.setProgress(0);
				mPlayBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						if(mPlayer != null)
						{
							// Maps progress back to milliseconds; e.g. progress 250 of a 360000 ms
							// clip gives 90000 ms, shown as 90 s in the current time label.
							int newTime = (int) ((long) mPlayer.getDuration() * progress / SEEK_BAR_MAX);
							// Only a drag by the user seeks the player and turns the page; updates
							// set by mUpdateSeekBar just refresh the time label.
							if(fromUser)
							{
								mPlayer.seekTo(newTime);
								int second = newTime/1000;
								if(mRecordPlayPage.isSelected() && (mSearchedTime != second)){
									mActivity.playPageWithRecord(mTagView.getTaggedPage(newTime));
									mSearchedTime = second;
								}								
							}
							mCurrentTime.setText(formatTime(newTime/1000));
							
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
					
				});
			}
			mCurrentTime.setVisibility(View.VISIBLE);
			mCurrentTime.setText(formatTime(0));
			mTotalTime.setText(formatTime(duration/1000));
			// View mode shows only the pause, stop and page-following controls; edit mode shows
			// the record, play, mark and delete buttons.
			if(isOnlyPlay)
			{
				mRecordStop.setVisibility(View.GONE);
				mRecordPlay.setVisibility(View.GONE);
				mRecordMark.setVisibility(View.GONE);
				mRecordDelete.setVisibility(View.GONE);
				mPlayStop.setVisibility(View.VISIBLE);
				mPlayStop.setEnabled(false);                
				mPlayPause.setVisibility(View.VISIBLE);               
				mPlayPause.setImageResource(R.drawable.note_record_play);
				mRecordPlayPage.setVisibility(View.VISIBLE);
				mRecordPlayPage.setEnabled(true);
			}
			else
			{
				mRecordStop.setVisibility(View.VISIBLE);
				mRecordPlay.setVisibility(View.VISIBLE);
				mRecordMark.setVisibility(View.VISIBLE);
				mRecordDelete.setVisibility(View.VISIBLE);
				mRecordDelete.setEnabled(true);
				mRecordPlay.setEnabled(true);
				mPlayPause.setVisibility(View.GONE);
				mPlayStop.setVisibility(View.GONE);
				mRecordPlay.setImageResource(R.drawable.note_record_play); 
				mRecordPlayPage.setVisibility(View.GONE);
			}
	    	break;
	    case PLAY_ING:     
			{
				NoteViewEditorActivity act = ((NoteViewEditorActivity) mContext);
                // Each entry into playing, including a resume from pause, turns the editor to the
                // page tagged at time 0 before the updater starts.
                act.playPageWithRecord(mTagView.getTaggedPage(0));
			}
            // A zero delay starts the seek bar updater on the next handler turn; it then reposts
            // itself every 100 ms.
            mHandler.postDelayed(mUpdateSeekBar, 0);	    	
	    	if(isOnlyPlay)
	    	{
		    	mPlayPause.setImageResource(R.drawable.note_record_pause);
				mPlayStop.setEnabled(true);
				mRecordPlayPage.setEnabled(false);
	    	}
	    	else
	    	{
				mRecordMark.setEnabled(true);
				mRecordPlay.setImageResource(R.drawable.note_record_pause);
	    	}
	    	break;
	    case PLAY_PAUSE:
	    	// Stopping the updater freezes the bar and time label at the paused position.
	    	mHandler.removeCallbacks(mUpdateSeekBar);
	    	if(isOnlyPlay)
	    	{
		    	mPlayPause.setImageResource(R.drawable.note_record_play);
				mRecordPlayPage.setEnabled(true);
	    	}
	    	else
	    	{
				mRecordMark.setEnabled(false);
		    	mRecordPlay.setImageResource(R.drawable.note_record_play);
	    	}
	    	break;
	    case PLAY_STOP:
	    	// Clearing the last searched second lets the next playback turn pages again from
	    	// second 0.
	    	mSearchedTime = -1;
	    	mHandler.removeCallbacks(mUpdateSeekBar);
			mPlayBar.setProgress(0);
			mCurrentTime.setText(formatTime(0));
	    	if(isOnlyPlay)
	    	{
	    		mRecordPlayPage.setEnabled(true);
				mPlayStop.setEnabled(false);
		    	mPlayPause.setImageResource(R.drawable.note_record_play);
	    	}
	    	else
	    	{
				mRecordMark.setEnabled(false);
		    	mRecordPlay.setImageResource(R.drawable.note_record_play);
	    	}
	    	break;
	    }
	    mMState = newstate;	   
	}
	
	public void setFilePath(String path)
	{
		mFilePath = path;
	}
	
	public String getFilePath()
	{
		return mFilePath;
	}

	public void pause() {
		// Chooses by what the recorder and player are actually doing rather than by mMState: a
		// recording is stopped, a playback only paused.
		if (mRecorder != null && mRecorder.isRecording()) {
			changeState(FihRecorder.MediaState.REC_STOP);
		} else if(mPlayer != null && mPlayer.isPlaying()){
			changeState(FihRecorder.MediaState.PLAY_PAUSE);
		}
	}

	public void stop() {
		// Chooses by mMState: recording is stopped and kept, playing or paused playback is reset
		// to the start; other states do nothing.
		switch(mMState)
		{
		case REC_ING:
			changeState(FihRecorder.MediaState.REC_STOP);
			break;
		case PLAY_ING:
		case PLAY_PAUSE:
			changeState(FihRecorder.MediaState.PLAY_STOP);
			break;
		default:
			;
		}
	}
	
	/**
	 * Stops call listening and the stop receiver, detaches the callbacks, releases the player, stops
	 * any recording and drops the player and recorder references.
	 */
	public void dispose()
	{
		if(mTelephonyManager != null){
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if(mPlayer != null){
			mPlayer.setOnCompletionListener(null);
			// Removing the updater before release keeps it from reading a released player.
			mHandler.removeCallbacks(mUpdateSeekBar);
			mPlayer.release();
			mPlayer = null;			
		}
		if(mRecorder != null)
		{
			mRecorder.setProgressListener(null);
			mRecorder.setErrorListener(null);
			if (mRecorder.isRecording()) {
				mRecorder.stop();
			}
			mRecorder = null;
		}
		unregisterReceiver();
	}
	
	public void show(boolean onlyPlay, int curpage) // show play layout
	{
		mCurPage = curpage;
		if(onlyPlay)
		{
			mTagView.setEditable(false);
		}
		else
		{
			mTagView.setEditable(true);
		}
		// The playback panel is rebuilt when the mode changes, or when the view is still idle but
		// a file path was set, e.g. a note opened with an existing clip; otherwise only the tag
		// editability changes.
		if(onlyPlay != isOnlyPlay || ((mMState == FihRecorder.MediaState.REC_IDLE) && (mFilePath != null)))
		{
			isOnlyPlay = onlyPlay;
			changeState(FihRecorder.MediaState.PLAY_IDLE);
		}
	}
	
	public boolean isRecording()
	{
		return mRecorder == null ? false : mRecorder.isRecording();
	}

	/**
	 * 移除删除录音及重新录音的二次确认对话框
	 */
	public void removeDeleteDialog()
	{
		if(mDeleteDialog != null){
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}		
		if(mRerecordDialog != null){
			mRerecordDialog.dismiss();
			mRerecordDialog = null;
		}
	}	
	
	public boolean autoPageTag(int page, TagView.Operation operation, Object obj)
	{
		boolean isRecording = false;
		
		// While recording, a positive page gets a tag at the current recording time in
		// milliseconds and the method returns true; otherwise non-switch operations update
		// existing tags and it returns false.
		if(page > 0 && mMState == FihRecorder.MediaState.REC_ING)
		{
			mTagView.addAutoTag(mCurRecordTime*1000, page, operation, obj);
			isRecording = true;
		}
		else
		{//when updating pages or page name
			if(operation != TagView.Operation.SWITCH_PAGE)
				mTagView.updateAutoTag(page, operation, obj);
		}
		return isRecording;
	}
	
	public void setAutoTags(LinkedHashMap<String, String> autoTags)
	{
		// Keys are tag times and values page numbers; entries that do not parse as integers are
		// logged and skipped, and the rest are added in the map's iteration order.
		if(autoTags != null && autoTags.size() > 0)
		{
			Iterator<Map.Entry<String, String>> iter = autoTags.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, String> entry = iter.next();
				String timeStr = entry.getKey();
				String pageStr = entry.getValue();
				try
				{
					int time = Integer.valueOf(timeStr);
					int page = Integer.valueOf(pageStr);
					mTagView.addAutoTag(time, page, TagView.Operation.SWITCH_PAGE, false);
				}
				catch(NumberFormatException ex)
				{
					LogTool.logD(TAG, "autoTag ex:" + ex);
				}
			}
		}
	}
	
	public void updatePageForAutoTag(ArrayList<String> infos)
	{
		if(infos != null && infos.size() > 0)
		{
			mTagView.updateAutoTag(infos);
		}
	}
	
	public LinkedHashMap<String, String> getAutoTags()
	{
		return mTagView.getAutoTags();
	}
	
	public void setManualTags(String[] manualTags)
	{
		// Each string is parsed as a tag time; unparsable entries are logged and skipped, and the
		// result of addManualTag is not checked.
		if(manualTags != null && manualTags.length > 0)
		{
			for(int i=0; i<manualTags.length; i++)
			{
				try
				{
					int time = Integer.valueOf(manualTags[i]);
					mTagView.addManualTag(time);
				}
				catch(NumberFormatException ex)
				{
					LogTool.logD(TAG, "manualTag ex:" + ex);
				}
			}
		}
	}
	public String[] getManualTags()
	{
		return mTagView.getManualTags();
	}
}
