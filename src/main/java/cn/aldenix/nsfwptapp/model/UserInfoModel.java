/*
 * Groups what is known about a signed-in user into one object: session keys, user-center tokens,
 * profile fields, real-name auth data, taxpayer entries and an open-status array. The nested types
 * are inner (non-static) classes, so each instance belongs to an enclosing UserInfoModel, and
 * getSessionKey relies on that to build a default. Only sessionKey has a setter here; every other
 * field is only read through a getter, and none of these methods assigns it.
 */
package cn.aldenix.nsfwptapp.model;

import java.util.ArrayList;
import java.util.List;

public class UserInfoModel {




    /**
     * Null until setSessionKey is called; readers should go through getSessionKey, which never
     * returns null.
     */
    private SessionKey sessionKey;

    private UserCenterModel userCenter;
    /**
     * 用户信息
     * */
    private UserModel user;


    private UserAuth userAuth;
    /**
     * 纳税人信息列表
     * */
    private List<TaxpayerModel> taxpayerList=new ArrayList<TaxpayerModel>();

    /**
     * May be null; the getter hands out the array itself, so changing its elements changes this
     * model.
     */
    private String[] openStatus;

    public SessionKey getSessionKey() {
        // The fallback SessionKey is created fresh on each call and is not stored, so both its
        // keys read as null and any value set on it is lost.
        return sessionKey==null?new SessionKey():sessionKey;
    }

    public void setSessionKey(SessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    public UserModel getUser() {
        return user;
    }

    public UserCenterModel getUserCenter() {
        return userCenter;
    }

    public List<TaxpayerModel> getTaxpayerList() {
        return taxpayerList;
    }

    /**
     * Holds two session keys as plain strings, each null until its setter runs.
     */
    public class SessionKey{
        private String cmsSessionKey;

        private String bbsSessionKey;

        public String getCmsSessionKey() {
            return cmsSessionKey;
        }

        public void setCmsSessionKey(String cmsSessionKey) {
            this.cmsSessionKey = cmsSessionKey;
        }

        public String getBbsSessionKey() {
            return bbsSessionKey;
        }

        public void setBbsSessionKey(String bbsSessionKey) {
            this.bbsSessionKey = bbsSessionKey;
        }
    }

    /**
     * It has getters but no setters, so outside code can only read its three tokens.
     */
    public class UserCenterModel{
        private String accessToken;
        private String refresh_token;
        private String signpwd;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getSignpwd() {
            return signpwd;
        }
    }

    public class UserModel{
        /**唯一标识*/
        private String jid;
        /**真实姓名*/
        private String realName;
        /**性别*/
        private String gendar;
        /**电子邮箱*/
        private String email;
        /**手机号*/
        private String phone;
        /**地址*/
        private String area;
        /**头像地址*/
        private String avatar;
        /**环信ID*/
        private String easemobId;
        /**环信密码*/
        private String easemobPassword;

        public String getArea() {
            return area;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEasemobId() {
            return easemobId;
        }

        public String getEasemobPassword() {
            return easemobPassword;
        }

        public String getEmail() {
            return email;
        }

        public String getGendar() {
            return gendar;
        }

        public String getJid() {
            return jid;
        }

        public String getPhone() {
            return phone;
        }

        public String getRealName() {
            return realName;
        }
    }

    public String[] getOpenStatus() {
        return openStatus;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }
}
