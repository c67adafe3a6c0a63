/*
 * Restores the unsent text of both fields from SharePersistent on creation and saves it again in
 * onPause. send checks the content, shows the progress dialog and starts the WebAPI feedback
 * request. The answer arrives on a worker thread and is posted to the main thread through handler.
 * On success the fields are emptied and the screen closes; on failure Common.showError ends the
 * progress and toasts the reason.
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
import com.cyveren.lib.util.SharePersistent;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipeframe.WebAPI;
import com.cyveren.recipeframe.common.Common;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.bean.SimpleBean;

/**
 * Sends a feedback content and an email. The drafts are kept under "feedback_content" and
 * "feedback_email" while the screen is away.
 */
public class FeedbackActivity extends Activity {
    private EditText content;
    private EditText email;
    /**
     * Created on the main thread, so its posts run there, where views may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feedback);
        content = (EditText) findViewById(R.id.feedback_content);
        email = (EditText) findViewById(R.id.feedback_email);
        // A draft that was never saved shows as an empty field.
        content.setText(SharePersistent.getInstance().getString(this, "feedback_content"));
        email.setText(SharePersistent.getInstance().getString(this, "feedback_email"));
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one after a successful send's finish, so the stored
        // draft always matches the fields.
        SharePersistent.getInstance().putString(this, "feedback_content", content.getText().toString());
        SharePersistent.getInstance().putString(this, "feedback_email", email.getText().toString());
    }

    private void send() {
        // Trimmed, so content of only spaces counts as empty and is refused.
        String contentText = content.getText().toString().trim();
        if (Tools.isEmptyString(contentText)) {
            Common.showToast(this, "请输入反馈内容", Toast.LENGTH_SHORT);
            return;
        }
        // Not cancelable, so the dialog stays until one of the callbacks dismisses it.
        Common.showProgress(this, false);
        // The email is optional; an empty one is still sent as an empty query value.
        WebAPI.getFeedback(this, contentText, email.getText().toString().trim()).startTrans(
                new OnJsonProtocolResult(SimpleBean.class) {
                    @Override
                    public void onResult(Bean bean) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Common.dismissProgress();
                                Common.showToast(FeedbackActivity.this, "感谢您的反馈",
                                        Toast.LENGTH_SHORT);
                                // Emptied fields leave empty drafts when onPause saves them.
                                content.setText("");
                                email.setText("");
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onException(final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // refused is null, so the toast shows the server's msg, or the
                                // network text for an IOException.
                                Common.showError(FeedbackActivity.this, e, null);
                            }
                        });
                    }
                });
    }
}
