/*
 * Stand-in for the camera SDK's com.tutk.IOTC.St_SInfo (session information); not the maker's
 * code. The app reads none of its fields.
 */
package com.tutk.IOTC;

public class St_SInfo {
}
