/*
 * Records one microphone clip at a time into a new temporary AMR-NB file through one shared
 * instance. start reports state 1 or an error code to the listener. stop saves the whole seconds
 * recorded and reports state 0. reset deletes the file. A listener must be set before start or
 * stop, since both call it directly.
 */
package cn.velleza.voicefriend.record;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

// 录音机：状态0空闲，1录音中
public class VoiceRecorder {
	/**
	 * Created eagerly, so every caller shares one recorder and its state.
	 */
	private static final VoiceRecorder instance = new VoiceRecorder();

	private MediaRecorder mediaRecorder;
	private RecordStateListener listener;
	private File sampleFile;
	private int sampleLength; // 录音时长（秒）
	private long startTime;
	private int state;

	public static VoiceRecorder getInstance() {
		return instance;
	}

	public void setListener(RecordStateListener listener) {
		this.listener = listener;
	}

	public void start() {
		try {
			// A new temp file with a voice prefix and .amr suffix on every start.
			sampleFile = File.createTempFile("voice", ".amr");
		} catch (IOException e) {
			listener.onRecordError(2); // 文件错误
			return;
		}
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(sampleFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			// Released and cleared on failure; state is left as it was, so a later stop returns at
			// once.
			mediaRecorder.release();
			mediaRecorder = null;
			listener.onRecordError(3); // 录音机错误
			return;
		}
		// Timed from after a successful start, so progress counts recorded time only.
		startTime = SystemClock.elapsedRealtime();
		state = 1;
		listener.onRecordStateChanged(1);
	}

	public void stop() {
		// Makes stop a no-op when idle, which lets cancel run in any state.
		if (state != 1) {
			return;
		}
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
		// Whole seconds, rounded down: 2.9 s gives 2.
		sampleLength = getProgress();
		state = 0;
		listener.onRecordStateChanged(0);
	}

	// 停止并丢弃录音文件
	public void cancel() {
		// Stopping first finishes the recording before reset deletes its file.
		stop();
		reset();
	}

	public void reset() {
		if (sampleFile != null) {
			sampleFile.delete();
		}
		sampleFile = null;
		sampleLength = 0;
		state = 0;
	}

	/**
	 * Measured from the last start, so it is meaningful only while recording; 1999 ms gives 1.
	 */
	public int getProgress() {
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	public int getSampleLength() {
		return sampleLength;
	}

	public File getSampleFile() {
		return sampleFile;
	}

	public int getMaxAmplitude() {
		// Returns 0 when idle because mediaRecorder is null then.
		return state == 1 ? mediaRecorder.getMaxAmplitude() : 0;
	}

	public int getState() {
		return state;
	}
}
