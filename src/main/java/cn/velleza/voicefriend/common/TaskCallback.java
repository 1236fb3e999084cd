/*
 * Receives the outcome of an ApiRequests call on the main thread, tagged with its task id.
 */
package cn.velleza.voicefriend.common;

public interface TaskCallback {
	void onTaskResult(int taskId, Object result);

	void onTaskError(int taskId, int checkResult);
}
