// Stand-in for Tencent's Open API SDK (a sign-in service, not rebuilt).
package com.tencent.tauth.bean;

public class UserInfo {
    private final String nickName;

    public UserInfo(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
