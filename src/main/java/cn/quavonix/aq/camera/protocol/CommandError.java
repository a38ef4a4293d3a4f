/*
 * The error type passed to CommandCompletionHandler.onFailed, with codes for command failures
 * layered on BaseError's codes.
 */
package cn.quavonix.aq.camera.protocol;

public class CommandError extends BaseError
{
	public static final int ERROR_NONE = BASIC_ERROR_NONE;
	public static final int ERROR_GENERIC = BASIC_ERROR_GENERIC;
	/**
	 * The values work out to BUSY 2, FAILED_TO_CONNECT 4, then NOT_CONNECTED through INVALID_PARAM
	 * as 5 to 9 in order; no constant here takes 3.
	 */
	public static final int ERROR_BUSY = ERROR_GENERIC + 1;
	public static final int ERROR_FAILED_TO_CONNECT = 4;
	public static final int ERROR_NOT_CONNECTED = ERROR_FAILED_TO_CONNECT + 1;
	public static final int ERROR_INVALID_CREDENTIAL = ERROR_NOT_CONNECTED + 1;
	public static final int ERROR_TIMED_OUT = ERROR_INVALID_CREDENTIAL + 1;
	public static final int ERROR_NOT_IMPLEMENTED = ERROR_TIMED_OUT + 1;
	public static final int ERROR_INVALID_PARAM = ERROR_NOT_IMPLEMENTED + 1;
	
	/**
	 * Copies code and message from any BaseError so it can be handed to onFailed. The implicit
	 * super() first sets 0 and "", and these lines then overwrite them.
	 */
	public CommandError(BaseError source)
	{
		this.mCode = source.getCode();
		this.mMessage = source.getMessage();
	}
	
	public CommandError(int code, String message)
	{
		super(code, message);
	}
}
