/*
 * Callback for an asynchronous command: onCompletion gets the typed result and onFailed gets a
 * CommandError.
 */
package cn.quavonix.aq.camera.protocol;

public interface CommandCompletionHandler<T>
{
	void onCompletion(T result);
	void onFailed(CommandError error);
}
