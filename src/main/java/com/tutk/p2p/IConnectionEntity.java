/*
 * Listener that ConnectionManager attaches to each ConnectionEntity; reusing an entity replaces
 * it.
 */
package com.tutk.p2p;

public interface IConnectionEntity {

    void onBoxMessageOver(int commandID, String mesageID, Object o);

    void onBoxMessageAllOver(int code);

}
