/*
 * Tests the home tab and search screens through the UI, plus Protocol's two error paths. The
 * server's data sets the numbers: the home list has 14 recipes in pages of 10, and the two orders
 * put cook_id 14 or 12 first. Rows are reached through the fragments' recipes, listView and footer
 * fields.
 */
package com.cyveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveren.easyrecipe.R;
import com.cyveren.fragment.HomePageFragment;
import com.cyveren.lib.net.Protocol;
import com.cyveren.recipe.SearchRecipeActivity;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.bean.SimpleBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class HomeTest extends AppTest {

    @Test
    public void startShowsThreeTabsEachWithItsFragment() throws Exception {
        start();
        assertEquals("首页", ((TextView) find(R.id.tab_home)).getText());
        assertFalse(tab(0).isHidden());
        // At start, only the first tab's fragment is shown.
        assertTrue(tab(1).isHidden() && tab(2).isHidden());
        find(R.id.tab_favor).performClick();
        idle();
        assertTrue(tab(0).isHidden() && tab(2).isHidden());
        assertFalse(tab(1).isHidden());
    }

    @Test
    public void homeListRefreshesOnPullAndPagesToTheEnd() throws Exception {
        start();
        final HomePageFragment page = homePage(0);
        waitFor(() -> page.recipes.size() == 10);
        assertEquals("查看更多", footerText(page.footer));
        // Kept so a reloaded first page can be told from the old one by identity, since the count
        // stays 10.
        final Object first = page.recipes.get(0);
        long now = System.currentTimeMillis();
        for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 },
                { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
            // Down at y 10, then move and up at y 400: a 390-pixel pull, past the refresh
            // threshold.
            page.listView.onTouchEvent(MotionEvent.obtain(now, now, touch[0], 10, touch[1], 0));
        }
        waitFor(() -> page.recipes.get(0) != first && page.recipes.size() == 10);

        page.listView.setSelection(page.listView.getCount() - 1);
        // The last row loads the second page, giving 10 + 4 = 14, the end of the data.
        waitFor(() -> page.recipes.size() == 14);
        assertEquals("番茄炒蛋", page.recipes.get(13).title);
        // With no page left, the footer is hidden.
        assertEquals(View.GONE, page.footer.getVisibility());
    }

    @Test
    public void segmentsSwitchPagesAndOrder() throws Exception {
        start();
        final HomePageFragment newest = homePage(0), favoured = homePage(1);
        // Both order segments load their first page at start, though one is hidden.
        waitFor(() -> newest.recipes.size() == 10 && favoured.recipes.size() == 10);
        assertEquals(14, newest.recipes.get(0).cook_id);
        // A next page in order 0 is still out when the second segment is chosen.
        favoured.footer.performClick();
        find(R.id.right_layout).performClick();
        // After the switch, the list holds one page of order 1 that starts at cook_id 12, despite
        // the next-page request still pending for order 0.
        waitFor(() -> favoured.recipes.size() == 10);
        assertEquals(12, favoured.recipes.get(0).cook_id);
        favoured.listView.setSelection(favoured.listView.getCount() - 1);
        waitFor(() -> favoured.recipes.size() == 14);
        assertEquals("清炒时蔬", favoured.recipes.get(13).title);
        assertTrue(newest.isHidden());
        assertFalse(favoured.isHidden());
        // The chosen segment gets the pressed background.
        assertEquals(R.drawable.select_press,
                shadowOf(find(R.id.right_layout).getBackground()).getCreatedFromResId());
        find(R.id.left_layout).performClick();
        idle();
        assertFalse(newest.isHidden());
        assertTrue(favoured.isHidden());
    }

    @Test
    public void searchListsMatchesAndEmptyInputOnlyToasts() throws Exception {
        start();
        // Drains any start left from launching, so the assertNull below only sees what the search
        // button starts.
        nextStarted();
        EditText text = (EditText) find(R.id.search_edittext);
        // Blank input counts as empty: it gives a toast and starts no search screen.
        text.setText("  ");
        find(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        text.setText("排骨");
        find(R.id.search_btn).performClick();
        // The search screen hosts a HomePageFragment as its content view.
        final HomePageFragment page = search(nextStarted());
        waitFor(() -> page.recipes.size() == 2);
        assertTrue(page.recipes.get(0).title.contains("排骨"));
        // Two matches with no further page, so the footer is hidden.
        assertEquals(View.GONE, page.footer.getVisibility());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        // Launched directly with the keyword extra, skipping MainActivity.
        final HomePageFragment page = search(new Intent(context, SearchRecipeActivity.class)
                .putExtra("keyword", "火星菜"));
        waitFor(() -> "没有找到符合条件的食材或菜谱".equals(footerText(page.footer)));
    }

    @Test
    public void protocolReportsNetworkFaultsAndServerErrorsApart() throws Exception {
        assertTrue(trans("http://127.0.0.1:1/search") instanceof IOException);
        // The server refuses to cancel a favourite that user 1 doesn't have. That arrives as a
        // non-IO exception carrying the server's message.
        Exception refused = trans(context.getString(R.string.server_url)
                + "favorite/cancel?userid=1&cook_id=999");
        assertFalse(refused instanceof IOException);
        assertEquals("该菜谱不在收藏中", refused.getMessage());
    }

    private HomePageFragment search(Intent intent) {
        return (HomePageFragment) launch(SearchRecipeActivity.class, intent).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private static String footerText(View footer) {
        // Child 1 of the footer is its text view.
        return ((TextView) ((android.view.ViewGroup) footer).getChildAt(1)).getText().toString();
    }

    /**
     * onResult does nothing, so a successful answer never sets error and waitFor times out.
     */
    private static Exception trans(String url) throws Exception {
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        new Protocol(url).startTrans(new Protocol.OnJsonProtocolResult(SimpleBean.class) {
            @Override
            public void onResult(Bean bean) {
            }

            @Override
            public void onException(Exception e) {
                error.set(e);
            }
        });
        waitFor(() -> error.get() != null);
        return error.get();
    }
}
