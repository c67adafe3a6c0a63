/*
 * Base for the app tests. Before each test the server starts on RecipeServer.PORT and any stored
 * login is cleared; a test then calls login() if it needs a user and start() to launch
 * MainActivity. The helpers read the activity's private fields by reflection to get the tab
 * fragments, home pages and favourite list, so renaming those fields breaks the tests. Background
 * requests are awaited with waitFor(), which keeps draining the main looper so their callbacks
 * run.
 */
package com.cyveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyveren.easyrecipe.R;
import com.cyveren.fragment.FavorFragment;
import com.cyveren.fragment.HomePageFragment;
import com.cyveren.recipe.MainActivity;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.stub.RecipeServer;
import com.cyveren.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stub server and the launcher activity as the app runs them, logged out unless a test
 * logs in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RecipeServer server;
    protected Context context = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = RecipeServer.start(RecipeServer.PORT);
        // Every test starts logged out, whatever an earlier test saved.
        UserInfo.getInstance(context).delete(context);
    }

    @After
    public void destroy() {
        // controller is null when a test never called start().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected void login(String userid, String nick) {
        // Saves the user directly, without the login screen or a server call.
        UserInfo.getInstance(context).save(context, userid, nick);
    }

    protected void start() throws Exception {
        Intent launcher = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher activity stops being MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, and idle() then runs the tasks they posted.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = controller.get();
        idle();
    }

    protected Fragment tab(int index) {
        // Reads the activity's private fragments array by reflection, so the field name is
        // something the tests depend on.
        return ((Fragment[]) ReflectionHelpers.getField(main, "fragments"))[index];
    }

    protected HomePageFragment homePage(int index) {
        List<HomePageFragment> pages = ReflectionHelpers.getField(tab(0), "pages");
        return pages.get(index);
    }

    protected FavorFragment favor() {
        return (FavorFragment) tab(1);
    }

    protected List<RecipeList.Recipe> favorites() {
        return ReflectionHelpers.getField(favor(), "recipes");
    }

    /** Asks the stub server directly, as another client would. */
    protected void serverCall(String pathAndQuery) throws Exception {
        // The path is appended to the server_url string as is, with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                context.getString(R.string.server_url) + pathAndQuery).openConnection();
        // Reading the response code sends the request and waits for the answer; the answer is
        // otherwise ignored.
        connection.getResponseCode();
        connection.disconnect();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected View find(int id) {
        return main.findViewById(id);
    }

    protected Intent nextStarted() {
        // Each call removes the intent it returns, and it gives null when no started activity is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 250 rounds with a 20 ms sleep each, so it waits about five seconds plus
        // idle time before failing.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
