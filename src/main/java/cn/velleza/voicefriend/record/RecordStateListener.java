/*
 * Told by VoiceRecorder of state changes and of error codes 2 and 3.
 */
package cn.velleza.voicefriend.record;

public interface RecordStateListener {
	void onRecordStateChanged(int state);

	void onRecordError(int errorCode);
}
