package cn.quavonix.aq.util;

import android.text.TextUtils;

/**
 * Checks of the account forms. Note the senses: checkTelNo and checkNickNameLength return true
 * when the text is fine, checkUsername and checkNickName when it is empty.
 */
public class EditTextCheckUtil {

    private static final int PASSWORDNONE = -11;
    private static final int PASSWORDNUMLESS = -12;
    private static final int PASSWORDOK = 0;

    /**
     * A phone number without its country code (ISPTool adds that): 6 to 15 digits.
     */
    public static boolean checkTelNo(String telNo) {
        return telNo.matches("\\d{6,15}");
    }

    public static boolean checkUsername(String username) {
        return TextUtils.isEmpty(username);
    }

    public static boolean checkNickName(String nickName) {
        return TextUtils.isEmpty(nickName);
    }

    public static boolean checkNickNameLength(String nickName) {
        return nickName.length() <= 10;
    }

    public static int checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return PASSWORDNONE;
        } else if (password.length() < 6) {
            return PASSWORDNUMLESS;
        }
        return PASSWORDOK;
    }
}
