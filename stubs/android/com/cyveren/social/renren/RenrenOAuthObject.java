// Stand-in for the Renren sign-in (a sign-in service, not rebuilt): its session is kept in
// SharedPreferences, and logout clears it.
package com.cyveren.social.renren;

import android.content.Context;

public class RenrenOAuthObject {

    public RenrenOAuthObject(Context context) {
    }

    public void clearSession(Context context) {
        context.getSharedPreferences("renren", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
