package cn.quavonix.aq.bean;

/**
 * A sub-account of a company account, parsed by fastjson from the stored user info's "employee"
 * array ({"id", "username", "nickname"}).
 */
public class Employee {
    public String nickName;
    public String username;
    public String id;
}
