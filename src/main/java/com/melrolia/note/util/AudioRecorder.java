/*
 * Records microphone audio with MediaRecorder into a temporary file, then on stop renames it to
 * its final name and reports how long it ran. startRecording builds and starts the recorder and
 * moves the state to REC_ING. setState then keeps a Handler tick running every UPDATE_INTERVAL
 * milliseconds, which reports elapsed seconds and checks free storage. stopRecording releases the
 * recorder, computes the duration, drops recordings shorter than one second, and moves to
 * REC_STOP, which cancels the tick. The state, progress and error listeners are optional, and each
 * hears only events raised after it is set.
 */
package com.melrolia.note.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements MediaRecorder.OnErrorListener {
    
    /**
     * Appended to baseName while recording and stripped by finalizeFile, so the final name appears
     * only after a stop that lasted at least one second.
     */
    private final String TEMP_SUFFIX = ".tmp";
    /**
     * Milliseconds between progress ticks.
     */
    private final int UPDATE_INTERVAL = 1000;

    /**
     * Microphone input, encoded as AMR narrowband into an AMR container; all three values are
     * applied only when a new recorder is built.
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int outputFormat = MediaRecorder.OutputFormat.AMR_NB;
    private int audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;

    public enum State{
        REC_IDLE,
        REC_ING,
        REC_STOP,
        PLAY_IDLE,
        PLAY_ING,
        PLAY_PAUSE,
        PLAY_STOP
    }

    public enum FileStatus {
        NORMAL, FILE_BAD, FILE_SHORT
    }

    public interface OnStateChangeListener{
        public void onStateChanged(State state);
    }

    public interface OnProgressListener{
        public void onProgress(int seconds);
    }

    public interface OnRecordErrorListener{
        public void onRecordError(int errorCode);
    }

    private OnStateChangeListener stateListener;
    private OnProgressListener progressListener;
    private OnRecordErrorListener errorListener;

    /**
     * Null until the first setState call; the shown code only ever sets REC_ING and REC_STOP.
     */
    private State state;
    private String baseName;
    /**
     * Non-null from recorder setup in startRecording until stopRecording, or a failed prepare or
     * start, releases it and sets it back to null.
     */
    MediaRecorder recorder = null;

    public File outputFile = null;
    private long startTime = 0;
    /**
     * Recorded time carried into the duration; it is reset to zero on each start and added to once
     * at stop.
     */
    private long elapsedMillis = 0;

    private int durationSeconds = 0;

    /**
     * Created on the constructing thread, so that thread needs a Looper, and every tick runs on
     * it.
     */
    final Handler handler = new Handler();

    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public AudioRecorder(Context context, String baseName){
        this.baseName = baseName;
    }

    /**
     * Only the what code reaches the error listener; extra is dropped.
     */
    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        notifyError(what);
    }

    /**
     * Deletes the previous output file, then creates baseName plus TEMP_SUFFIX. Returns true
     * unless createNewFile throws, so a file that already exists still counts as created.
     */
    public boolean createFile(String suffix) {
        boolean created = false;
        if (outputFile != null && outputFile.exists()){
            outputFile.delete();
            outputFile = null;
        }

        try {
            outputFile = new File(baseName + TEMP_SUFFIX);
            outputFile.createNewFile();
            created = true;
        } catch (IOException e) {
        }
        return created;
    }

    public boolean startRecording() {

        boolean recordGood = false;
        if (createFile(".amr")) {

            // A recorder that still exists is reused as it is. After a stop or a failure it is
            // null, so a fresh one is configured here in the order MediaRecorder requires: source,
            // then format, then encoder.
            if (recorder == null){
                recorder = new MediaRecorder();
                recorder.setOnErrorListener(this);
                recorder.setAudioSource(audioSource);
                recorder.setOutputFormat(outputFormat);
                recorder.setOutputFile(outputFile.getAbsolutePath());
                recorder.setAudioEncoder(audioEncoder);
            }

            try {
                // On failure the recorder is released and set to null so the next attempt rebuilds
                // it; the state and the elapsed time stay as they were, and false is returned.
                recorder.prepare();
            } catch (Exception e) {
                recorder.reset();
                recorder.release();
                recorder = null;

                return recordGood;
            }
            try {
                recorder.start();
            } catch (RuntimeException e) {
                recorder.reset();
                recorder.release();
                recorder = null;

                return recordGood;
            }

            // Timing restarts from zero, and the first tick, posted by setState one second later,
            // measures from this startTime.
            elapsedMillis = 0;
            startTime = System.currentTimeMillis();
            setState(State.REC_ING);
            recordGood = true;
        }
        return recordGood;
    }

    public boolean stopRecording(){
        boolean stopped = false;
        if (recorder != null){
            // Read before stopping, so elapsed time is added only when a recording was actually
            // running.
            boolean recording = (state == State.REC_ING);
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example on an immediate stop. It is ignored so the recorder is still reset
                // and released below.
                recorder.stop();
            } catch (RuntimeException e){
            }
            recorder.reset();
            recorder.release();
            recorder = null;

            if(recording) {
                elapsedMillis += (System.currentTimeMillis() - startTime);
            }
            // Whole seconds, rounded down: 2500 ms gives 2 and 900 ms gives 0.
            durationSeconds = (int) (elapsedMillis / 1000);

            // A zero-second recording is not renamed and its reference is dropped, so getFilePath
            // then returns null.
            if ((durationSeconds == 0) && (outputFile != null)) {
                outputFile = null;
            } else {
                finalizeFile();
            }

            // Leaving REC_ING removes pending ticks. The method returns true whenever a recorder
            // existed, even if stop threw.
            setState(State.REC_STOP);
            stopped = true;
        }
        return stopped;
    }

    /**
     * Strips TEMP_SUFFIX from the path, so /dir/memo.tmp becomes /dir/memo. If renameTo fails,
     * outputFile keeps pointing at the temporary file.
     */
    private void finalizeFile() {
        if (outputFile != null && outputFile.exists()) {
            String fileName = outputFile.getAbsolutePath();
            if (fileName.endsWith(TEMP_SUFFIX)) {
                String newName = fileName.substring(0, fileName.lastIndexOf(TEMP_SUFFIX));
                File newFile = new File(newName);
                if (outputFile.renameTo(newFile)) {
                    outputFile = newFile;
                }
            }
        }
    }

    private void tick(){
        long time = System.currentTimeMillis();
        // Seconds since startTime plus the carried elapsed time; a recording started 3400 ms ago
        // with nothing carried gives 3.
        int seconds = (int)((time - startTime + elapsedMillis)/1000);
        if (progressListener != null) {
            progressListener.onProgress(seconds);
        }

        // Reschedules itself only while recording, so any state change ends the chain.
        if (state == State.REC_ING){
            handler.postDelayed(tickRunnable, UPDATE_INTERVAL);
        }

        // check storage while recording
        if (!CommonUtils.hasEnoughStorage()) {
            // Reports error code 1 on every tick while storage is short; this method does not stop
            // the recording.
            notifyError(1);
        }
    }

    private void notifyError(int error) {
        if (errorListener != null) {
            errorListener.onRecordError(error);
        }
    }

    public boolean isRecording(){
        return ((recorder != null) && (state == State.REC_ING)) ;
    }

    public String getFilePath(){
        return (outputFile == null) ? null : outputFile.getAbsolutePath();
    }

    private void setState(State s){
        // Calls with the current state are ignored, so the tick is never posted twice and
        // listeners hear each change once. Any state other than REC_ING clears every pending
        // callback on the handler, not only the tick.
        if (s != state){
            state = s;
            if (state == State.REC_ING){
                handler.postDelayed(tickRunnable,UPDATE_INTERVAL);
            } else {
                handler.removeCallbacksAndMessages(null);
            }
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }
        }
    }

    public void setErrorListener(OnRecordErrorListener listener) {
        errorListener = listener;
    }

    public void setProgressListener(OnProgressListener listener){
        progressListener = listener;
    }

    public void setStateListener(OnStateChangeListener listener){
        stateListener = listener;
    }
}
