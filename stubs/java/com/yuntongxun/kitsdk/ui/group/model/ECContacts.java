// Stand-in for the IM kit's ECContacts: a contact kept in memory by ContactSqlManager;
// not the maker's code.
package com.yuntongxun.kitsdk.ui.group.model;

public class ECContacts {
    private String contactid;
    private String nickname;

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
