/*
 * Reads a name and password and refuses the click when either is empty. Otherwise it runs the
 * WebAPI login request, whose answer is mapped onto UserInfo. The answer arrives on a worker
 * thread and is posted to the main thread. There it is saved into the UserInfo singleton and
 * preferences, every LoginObserver is told, and the screen closes.
 */
package com.cyveren.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.net.Protocol.OnJsonProtocolResult;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipeframe.WebAPI;
import com.cyveren.recipeframe.common.Common;
import com.cyveren.recipeframe.common.LoginManager;
import com.cyveren.user.UserInfo;
import com.cyveren.webapi.bean.Bean;

/**
 * Checks a name and password with the server, stores the user and tells LoginManager.
 */
public class LoginActivity extends Activity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        final EditText name = (EditText) findViewById(R.id.login_name);
        final EditText password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameText = name.getText().toString().trim();
                // The password is not trimmed, so its spaces are sent as typed; only the name
                // loses its outer spaces.
                String passwordText = password.getText().toString();
                if (Tools.isEmptyString(nameText) || Tools.isEmptyString(passwordText)) {
                    Common.showToast(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT);
                } else {
                    login(nameText, passwordText);
                }
            }
        });
    }

    private void login(String name, String password) {
        Common.showProgress(this, false);
        // UserInfo.class makes the parsed answer a new UserInfo, separate from the singleton.
        WebAPI.getLogin(this, name, password).startTrans(new OnJsonProtocolResult(UserInfo.class) {
            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.dismissProgress();
                        UserInfo user = (UserInfo) bean;
                        // The singleton and preferences are updated before observers run, so their
                        // login handling already sees the new userid.
                        UserInfo.getInstance(LoginActivity.this).save(LoginActivity.this,
                                user.userid, user.nick);
                        LoginManager.loginManager();
                        Common.showToast(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null refused text shows the server's own msg when the login is
                        // refused.
                        Common.showError(LoginActivity.this, e, null);
                    }
                });
            }
        });
    }
}
