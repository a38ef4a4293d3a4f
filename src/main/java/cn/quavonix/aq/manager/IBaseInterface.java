/*
 * Declares a single method that takes an int type and a connection.
 */
package cn.quavonix.aq.manager;

import com.tutk.p2p.ConnectionEntity;

public interface IBaseInterface {
	public void switchMethod(int type, ConnectionEntity connectionEntity);
}
