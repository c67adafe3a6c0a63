/*
 * Covers signing in through the login screen against RecipeServer, logging out, and the feedback
 * screen's draft and sending. guest with password guest signs in under the nick 食客 with three
 * favourites.
 */
package com.cyveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.util.SharePersistent;
import com.cyveren.recipe.FeedbackActivity;
import com.cyveren.recipe.LoginActivity;
import com.cyveren.user.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTest {

    @Test
    public void loginChecksFieldsAndPasswordThenShowsTheNickAndFavourites() throws Exception {
        start();
        find(R.id.tab_more).performClick();
        find(R.id.setting_user_info_layout).performClick();
        final LoginActivity login = launch(LoginActivity.class, nextStarted());
        View button = login.findViewById(R.id.login_btn);
        // Sending with both fields empty gives a toast.
        button.performClick();
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_name)).setText("guest");
        EditText password = (EditText) login.findViewById(R.id.login_password);
        password.setText("wrong");
        button.performClick();
        // The server refuses a wrong password, and the app shows a toast.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("guest");
        button.performClick();
        waitFor(() -> login.isFinishing());

        // MainActivity is paused and resumed so the more tab picks up the new login.
        controller.pause().resume();
        assertEquals("食客", ((TextView) find(R.id.setting_username)).getText());
        assertEquals(View.VISIBLE, find(R.id.exit_text).getVisibility());
        // The new user's favourites load without the favour tab being opened.
        waitFor(() -> favorites().size() == 3);
    }

    @Test
    public void logoutClearsTheUserDraftsAndFavourites() throws Exception {
        login("2", "食客");
        // A feedback draft is saved before start, so the test can check that logout removes it.
        SharePersistent.getInstance().putString(context, "feedback_content", "草稿");
        start();
        waitFor(() -> favorites().size() == 3);
        // While logged in, the user row asks to log out, and the dialog's positive button
        // confirms.
        find(R.id.setting_user_info_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
        assertFalse(UserInfo.getInstance(context).hasLogin());
        assertEquals("登录", ((TextView) find(R.id.setting_username)).getText());
        // After logout, the draft reads back as an empty string.
        assertEquals("", SharePersistent.getInstance().getString(context, "feedback_content"));
        assertEquals(0, favorites().size());
    }

    @Test
    public void feedbackKeepsDraftsRefusesEmptyContentAndSends() throws Exception {
        start();
        find(R.id.feedback).performClick();
        ActivityController<FeedbackActivity> first = Robolectric.buildActivity(
                FeedbackActivity.class, nextStarted()).setup();
        first.get().findViewById(R.id.feedback_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) first.get().findViewById(R.id.feedback_content)).setText("希望多些素菜");
        ((EditText) first.get().findViewById(R.id.feedback_email)).setText("a@b.cn");
        // Text typed but not sent survives destroying the screen.
        first.pause().stop().destroy();

        // A new screen, built without an intent, shows the saved draft.
        final FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("希望多些素菜",
                ((EditText) again.findViewById(R.id.feedback_content)).getText().toString());
        again.findViewById(R.id.feedback_send).performClick();
        waitFor(() -> again.isFinishing());
        // The server records the content and the email joined by " / ".
        assertTrue(server.feedback.contains("希望多些素菜 / a@b.cn"));
    }
}
