// Stand-in for the IM kit's com.yuntongxun.kitsdk.setting.ECPreferenceSettings (keys of the kit's
// settings); not the maker's code.
package com.yuntongxun.kitsdk.setting;

public enum ECPreferenceSettings {
    SETTINGS_SHOW_NOTIFY("settings_show_notify"),
    SETTINGS_NEW_MSG_SHAKE("settings_new_msg_shake"),
    SETTINGS_NEW_MSG_SOUND("settings_new_msg_sound");

    private final String id;

    ECPreferenceSettings(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
