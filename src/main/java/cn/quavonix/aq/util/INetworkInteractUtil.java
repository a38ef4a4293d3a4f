/*
 * Callback contract for each network exchange's result and the final completion code.
 */
package cn.quavonix.aq.util;

public interface INetworkInteractUtil {

	public void onNetworkInteractOver(int errcode, String errmsg, Object info);
	
	public void onNetworkInteractAllOver(int errcode);
}
