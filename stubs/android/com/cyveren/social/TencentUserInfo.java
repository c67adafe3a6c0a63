// Part of the Tencent Weibo stand-in (a sign-in service, not rebuilt): the "data" of its user info.
package com.cyveren.social;

public class TencentUserInfo {
    public String openid;
    public String name;
}
