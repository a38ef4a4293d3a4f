/*
 * Stand-in for the camera SDK sample's com.tutk.P2PCam264.MyCamera (a Camera with its name, UID
 * and login); not the maker's code.
 */
package com.tutk.P2PCam264;

import com.tutk.IOTC.Camera;

public class MyCamera extends Camera {
    private String name;
    private String uid;
    private String account;
    private String password;

    public MyCamera(String name, String uid, String account, String password) {
        reset(name, uid, account, password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void reset(String name, String uid, String account, String password) {
        this.name = name;
        this.uid = uid;
        this.account = account;
        this.password = password;
    }
}
