/*
 * Covers favourites against RecipeServer: adding and cancelling from the detail screen, paging the
 * favour tab, long-press cancelling, and the FavorManager calls that change the favourite list in
 * place. Users 1 and 2 are logged in directly and own 18 and 3 favourites on the server, and the
 * size checks rely on those counts.
 */
package com.cyveren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.cyveren.easyrecipe.R;
import com.cyveren.fragment.FavorFragment;
import com.cyveren.fragment.HomePageFragment;
import com.cyveren.recipe.LoginActivity;
import com.cyveren.recipe.RecipeDetailActivity;
import com.cyveren.recipe.bean.RecipeList.Recipe;
import com.cyveren.recipeframe.common.FavorManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FavorTest extends AppTest {

    @Test
    public void detailAddsAFavouriteToTheFavourTabAndCancelsIt() throws Exception {
        start();
        final HomePageFragment page = homePage(0);
        waitFor(() -> page.recipes.size() == 10);
        // Position 1 opens the first recipe (cook_id 14, as checked below), so position 0 is a
        // header row.
        page.listView.performItemClick(null, 1, 0);
        RecipeDetailActivity detail = launch(RecipeDetailActivity.class, nextStarted());
        assertEquals("清炒时蔬", ((TextView) detail.findViewById(R.id.detail_title)).getText());
        final Button button = (Button) detail.findViewById(R.id.detail_favor);
        button.performClick();
        // When logged out, the favour button leads to the login screen instead of sending a
        // request.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("2", "食客");
        button.performClick();
        waitFor(() -> "取消收藏".contentEquals(button.getText()));
        // A new favourite goes to the front of the favour tab's list.
        assertEquals(14, favorites().get(0).cook_id);
        button.performClick();
        waitFor(() -> "收藏".contentEquals(button.getText()));
        assertEquals(0, favorites().size());
    }

    @Test
    public void favouritesPageAndOpenTheDetailAsAFavourite() throws Exception {
        login("1", "小厨");
        start();
        find(R.id.tab_favor).performClick();
        FavorFragment favor = favor();
        waitFor(() -> favorites().size() == 15);
        // Scrolling to the last row loads the next page, taking the list from 15 to 18.
        favor.listView.setSelection(favor.listView.getCount() - 1);
        waitFor(() -> favorites().size() == 18);
        favor.listView.performItemClick(null, 1, 0);
        Intent intent = nextStarted();
        // Opening a recipe from the favour tab marks it liked with state 1, so the detail button
        // offers cancelling.
        assertEquals(1, intent.getIntExtra("recipe_like_state", 0));
        RecipeDetailActivity detail = launch(RecipeDetailActivity.class, intent);
        assertEquals("取消收藏", ((Button) detail.findViewById(R.id.detail_favor)).getText());
    }

    @Test
    public void longPressCancelsAFavouriteAndARefusedCancelToasts() throws Exception {
        login("2", "食客");
        start();
        find(R.id.tab_favor).performClick();
        waitFor(() -> favorites().size() == 3);
        cancelRow(1);
        waitFor(() -> favorites().size() == 2);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        // Cancels cook_id 20 on the server directly, so the app's own cancel of that row is
        // refused.
        serverCall("favorite/cancel?userid=2&cook_id=20");
        cancelRow(1);
        waitFor(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, favorites().size());
        // Puts back on the server the favourites this test removed.
        serverCall("favorite/add?userid=2&cook_id=20");
        serverCall("favorite/add?userid=2&cook_id=12");
    }

    @Test
    public void observerIgnoresAnUnknownCancelAndPutsASuccessFirst() throws Exception {
        login("2", "食客");
        start();
        waitFor(() -> favorites().size() == 3);
        Recipe recipe = new Recipe();
        recipe.cook_id = 999;
        // An id not in the list leaves the list unchanged. A success inserts the given object
        // itself, not a copy, at index 0.
        FavorManager.cancelFavorManager(recipe);
        assertEquals(3, favorites().size());
        FavorManager.successFavorManager(recipe);
        assertSame(recipe, favorites().get(0));
    }

    private void cancelRow(int position) {
        favor().listView.getOnItemLongClickListener().onItemLongClick(favor().listView, null,
                position, 0);
        // Item 1 of the dialog opened by the long-press is the cancel choice these tests use.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }
}
