// Stand-in for Tencent's Open API SDK (a sign-in service, not rebuilt).
package com.tencent.tauth.http;

public interface Callback {
    void onSuccess(Object obj);

    void onFail(int ret, String msg);
}
