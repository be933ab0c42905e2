package cn.aldenix.nsfwptapp.model;

/**
 * The user's real-name data as the login answer carries it: name, id card and whether the
 * real-name check has passed.
 */
public class UserAuth {
    private String realName;
    private String idCard;
    private boolean authStatus;

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }
}
