/*
 * Holds an integer code and a message for an operation's outcome. The default constructor gives
 * code 0 (BASIC_ERROR_NONE) with an empty message. toString renders them as, for example, "Error
 * 1: text".
 */
package cn.quavonix.aq.camera.protocol;

public class BaseError
{
	public static final int BASIC_ERROR_NONE = 0;
	public static final int BASIC_ERROR_GENERIC = 1;
	
	protected int mCode;
	protected String mMessage;
	
	public BaseError()
	{
		this.mCode = 0;
		this.mMessage = "";
	}
	
	public BaseError(BaseError source)
	{
		this.mCode = source.getCode();
		this.mMessage = source.getMessage();
	}
	
	public BaseError(int code, String message)
	{
		this.mCode = code;
		this.mMessage = message;
	}
	
	public String getMessage()
	{
		return mMessage;
	}
	
	public int getCode()
	{
		return mCode;
	}
	
	@Override
	public String toString()
	{
		return String.format("Error %d: %s", mCode, mMessage);
	}
}
