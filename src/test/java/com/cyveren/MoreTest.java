/*
 * Tests the more tab: the Sina and Tencent bind toggles against the server's bindings map, the
 * recommended-apps entry and the version label.
 */
package com.cyveren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.easyrecipe.R;
import com.cyveren.recipe.RecommendAppsActivity;
import com.cyveren.social.TencentAuthActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreTest extends AppTest {

    @Test
    public void togglesBindAndUnbindOnTheServer() throws Exception {
        login("1", "小厨");
        start();
        ImageView sina = (ImageView) find(R.id.sina_bind);
        assertToggle(R.drawable.btn_off, sina);
        // Binding needs no confirmation. The icon turns on at once and the server call follows.
        sina.performClick();
        assertToggle(R.drawable.btn_on, sina);
        waitFor(() -> server.bindings.containsKey("1 1"));
        // Unbinding asks first, and confirm() accepts the dialog.
        confirm(sina);
        assertToggle(R.drawable.btn_off, sina);
        waitFor(() -> !server.bindings.containsKey("1 1"));

        ImageView tencent = (ImageView) find(R.id.tencent_bind);
        tencent.performClick();
        // Tencent binding opens an authorisation screen for a result. Robolectric doesn't run
        // started activities, so the test launches that screen itself and hands its result back to
        // main.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity auth = launch(TencentAuthActivity.class, request);
        shadowOf(main).receiveResult(request, shadowOf(auth).getResultCode(),
                shadowOf(auth).getResultIntent());
        assertToggle(R.drawable.btn_on, tencent);
        waitFor(() -> server.bindings.containsKey("1 5"));
        confirm(tencent);
        assertToggle(R.drawable.btn_off, tencent);
        waitFor(() -> !server.bindings.containsKey("1 5"));
    }

    @Test
    public void recommendedAppsOpensTheExchangeScreen() throws Exception {
        start();
        assertEquals(View.VISIBLE, find(R.id.line).getVisibility());
        find(R.id.additional_app).performClick();
        launch(RecommendAppsActivity.class, nextStarted());
    }

    @Test
    public void versionLabelShowsTheManifestVersion() throws Exception {
        start();
        assertEquals("易菜谱V2.1", ((TextView) find(R.id.versionName)).getText().toString());
    }

    private static void confirm(View toggle) {
        toggle.performClick();
        // Presses the dialog's positive button, then idles so the work its handler posts runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
    }

    private static void assertToggle(int drawable, ImageView toggle) {
        // Compares the resource id that the shown drawable was created from.
        assertEquals(drawable, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }
}
