/*
 * Records audio for a note into a temporary file and tracks elapsed time across pauses. start()
 * creates the file, configures and starts a MediaRecorder, and enters REC_ING. setState() then
 * drives a one-second Handler tick that reports whole seconds and low storage to the listeners.
 * stop() releases the recorder and sums the recorded time. It then deletes a recording shorter
 * than one second, or strips the temporary suffix from the file name.
 */
package com.melrolia.note.utility;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

import com.melrolia.note.util.CommonUtils;
import java.io.IOException;

public class FihRecorder implements MediaRecorder.OnErrorListener {
	private static final String TAG = "FihRecorder";
	
	/**
	 * This suffix is appended while recording and removed by renameSampleFileDelSuffix once a
	 * recording of at least one second is stopped.
	 */
	private final String TEMP_SUFFIX = ".tmp";
	private final String SAMPLE_PREFIX = "record";
	private final int ONE_SECOND = 1000;

	public static final int ERROR_MEMORY_FULL = 1;
	public static final int ERROR_IN_CALL = 2;

	/**
	 * These three values are passed unchanged to setAudioSource, setOutputFormat and
	 * setAudioEncoder.
	 */
	private int audioSource = 1;
	private int audioOutputFormat = 3;
	private int audioEncoder = 1;

	private MediaState mState;
	private ProgressCallBack mProgressCallBack;
	private ErrorListener mErrorListener;
	private StateChangeListener mSCLer;

	MediaRecorder mRecorder = null;
	
	public File mSampleFile = null;
	/**
	 * mSampleStart is the wall-clock time of the latest start or resume. mPreviousTime holds the
	 * milliseconds of the segments already finished.
	 */
	private long mSampleStart = 0L;
	private long mPreviousTime = 0;

	private int mSampleLength = 0;
	private String mNoteName;
	private Context mContext;

	public enum MediaError {
		NORMAL, FILE_BAD, FILE_SHORT
	}

	public enum MediaState {
		REC_IDLE, REC_ING, REC_STOP, PLAY_IDLE, PLAY_ING, PLAY_PAUSE, PLAY_STOP
	}

	/**
	 * The runnable calls updateRecordTimer, which reposts the runnable while recording, giving a
	 * tick about once a second.
	 */
	final Handler mTimerHandler = new Handler();
	Runnable mUpdateTimer = new Runnable() {
		@Override
		public void run() {
			updateRecordTimer();
		}
	};

	public FihRecorder(Context context, String noteName) {
		this.mContext = context;
		this.mNoteName = noteName;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		setError(what);
	}

	/**
	 * Deletes any earlier sample file, then creates mNoteName plus ".tmp", so mNoteName works as a
	 * path prefix. The method returns true even when createNewFile returns false because the file
	 * already exists. It returns false only on an IOException.
	 */
	public boolean createRecordingFile(String ext) {
		if (null != mSampleFile && mSampleFile.exists()) {
			mSampleFile.delete();
			mSampleFile = null;
		}
		try {
            mSampleFile = new File(mNoteName + TEMP_SUFFIX);
            boolean createResult = mSampleFile.createNewFile();
            LogTool.logD(TAG, "createRecordingFile createNewFile result: " + createResult);
            return true;
        } catch (IOException e) {
            LogTool.logD(TAG, "createRecordingFile e: " + e);
        }
		return false;
	}

	public boolean start() {
		if(!createRecordingFile(".amr")) {
		    LogTool.logD(TAG, "createRecordingFile failed");
		} else {
		    // A recorder left over from an earlier call is reused as it is. Only a new one is
		    // configured, in the order MediaRecorder requires: source, then format, then output
		    // file and encoder.
		    if (null == mRecorder) {
                mRecorder = new MediaRecorder();
                mRecorder.setOnErrorListener(this);
                mRecorder.setAudioSource(audioSource);
                mRecorder.setOutputFormat(audioOutputFormat);
                mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
                mRecorder.setAudioEncoder(audioEncoder);
            }
            // When prepare or start fails, the recorder is reset, released and nulled, so a later
            // stop() or goOnRecording() returns false.
            try {
                mRecorder.prepare();
            } catch (java.io.IOException exception) {
                LogTool.logD(TAG, "record prepare:" + exception);
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                return false;
            }
            try {
                mRecorder.start();
            } catch (RuntimeException exception) {
                LogTool.logD(TAG, "start exception: " + exception);
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                return false;
            }
            // Clearing mPreviousTime makes a new recording count from zero rather than add to the
            // last one.
            mPreviousTime = 0;
            mSampleStart = System.currentTimeMillis();
            setState(MediaState.REC_ING);
            return true;
		}
		
		return false;
	}
	
	/**
	 * Restarts the existing recorder and begins a new timing segment while keeping mPreviousTime.
	 * It returns false if start() never succeeded or stop() has already run.
	 */
	public boolean goOnRecording(){
		if(null == mRecorder){
			return false;
		}
		mRecorder.start();
		mSampleStart = System.currentTimeMillis();
		setState(MediaState.REC_ING);
		return true;
	}

	public boolean stop() {
		if (null == mRecorder) {
			return false;
		}
		boolean isAdd= false;
        // Only time spent in REC_ING is added, so calling stop from another state adds no extra
        // segment.
        if (mState == MediaState.REC_ING) {
            isAdd=true;
        }
        // A failing stop() is only logged, so the recorder is still reset and released afterwards.
        try {
            mRecorder.stop();
        } catch (RuntimeException exception) {
            LogTool.logD(TAG, "stop exception: " + exception);
        }

        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        
        if(isAdd){
        	mPreviousTime += System.currentTimeMillis() - mSampleStart;
        }
        // For example, segments of 1500 ms and 700 ms total 2200 ms, giving 2 seconds and a
        // renamed file. A total of 900 ms gives 0, so the file is deleted and getPath() returns
        // null.
        mSampleLength = (int)(mPreviousTime/ONE_SECOND);
        if(0 == mSampleLength){
            if(null != mSampleFile){
                mSampleFile.delete();
                mSampleFile = null;
            }
        } else {
            renameSampleFileDelSuffix();
        }
        
        setState(MediaState.REC_STOP);
        return true;
		
	}
	
	/**
	 * For example, "/x/n.tmp" becomes "/x/n". If renameTo fails, mSampleFile keeps the .tmp path.
	 */
	private void renameSampleFileDelSuffix() {
	    if (mSampleFile == null || !mSampleFile.exists()) {
	        return;
	    }
	    String path = mSampleFile.getAbsolutePath();
	    if (path.endsWith(TEMP_SUFFIX)) {
	        String newPath = path.substring(0, path.lastIndexOf(TEMP_SUFFIX));
	        File renameFile = new File(newPath);
	        boolean renameResult = mSampleFile.renameTo(renameFile);
	        if (renameResult == true) {
	            mSampleFile = renameFile;
	        }
	    }
	}

	/**
	 * With 3000 ms of earlier segments and 2500 ms in the current one, time is 5500 and sec is 5.
	 */
	private void updateRecordTimer() {
		long time = System.currentTimeMillis() - mSampleStart + mPreviousTime;
		int sec = (int) (time / ONE_SECOND);
		if (null != mProgressCallBack) {
			mProgressCallBack.onProgress(sec);
		}
		if (mState == MediaState.REC_ING) {
			mTimerHandler.postDelayed(mUpdateTimer, 1000);
		}
		// Checked on each tick, so ERROR_MEMORY_FULL may be reported once per second while
		// hasEnoughStorage() stays false.
		if(!CommonUtils.hasEnoughStorage()){
			setError(ERROR_MEMORY_FULL);
		}
	}

	private void setError(int errorNo) {
		if (null != mErrorListener) {
			mErrorListener.onError(errorNo);
		}
	}

	public boolean isRecording() {
		return (null != mRecorder && mState == MediaState.REC_ING);
	}

	public String getPath() {
		String path = (null == mSampleFile) ? null : mSampleFile.getAbsolutePath();
		return path;
	}

	/**
	 * Acts only on a real change, so setting REC_ING twice posts just one tick. Leaving REC_ING
	 * removes every pending callback on mTimerHandler, which stops the timer.
	 */
	private void setState(MediaState newState) {
		if (newState != mState) {
			this.mState = newState;
			if (mState == MediaState.REC_ING) {
				mTimerHandler.postDelayed(mUpdateTimer, 1000);
			} else {
				mTimerHandler.removeCallbacksAndMessages(null);
			}
			if (null != mSCLer)
				mSCLer.onStateChange(mState);
		}
	}

	public interface ErrorListener {
		public void onError(int error);
	}

	public interface ProgressCallBack {
		public void onProgress(int sec);
	}

	public interface StateChangeListener {
		public void onStateChange(MediaState newState);
	}
	
	public void setErrorListener(ErrorListener errLer) {
		mErrorListener = errLer;
	}

	public void setProgressListener(ProgressCallBack progLer) {
		mProgressCallBack = progLer;
	}

	public void setStateChangeListener(StateChangeListener sctLer) {
		mSCLer = sctLer;
	}

}
