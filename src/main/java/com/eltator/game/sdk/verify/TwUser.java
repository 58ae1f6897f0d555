/*
 * Login result carrying uid, openid and session id. The three-argument constructor marks it
 * successful. The empty constructor leaves every field null and suc false until setSuc is called.
 */
package com.eltator.game.sdk.verify;

public class TwUser {
    private String uid;
    private String openid;
    private String sessionid;
    private boolean suc;

    public TwUser() {
    }

    public TwUser(String uid, String openid, String sessionId) {
        this.uid = uid;
        this.openid = openid;
        this.sessionid = sessionId;
        this.suc = true;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    /**
     * Returns the same value as getUid.
     */
    public String getSdkUserID() {
        return uid;
    }

    public String getUid() {
        return uid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getSessionid() {
        return sessionid;
    }
}
