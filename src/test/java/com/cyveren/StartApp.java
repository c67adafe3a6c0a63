/*
 * Launches the app as AppTest does. Once the first home page arrives, it prints the window title,
 * a tab row and one line per recipe with its getMajorToString().
 */
package com.cyveren;

import com.cyveren.fragment.HomePageFragment;
import com.cyveren.recipe.bean.RecipeList.Recipe;

import org.junit.Test;

/**
 * The start command of README.md, not a test: the stub server and the launcher activity under
 * Robolectric, printing the 首页 tab's list as it shows.
 */
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        start();
        final HomePageFragment page = homePage(0);
        waitFor(() -> !page.recipes.isEmpty());
        System.out.println(main.getTitle() + " [首页] 收藏 更多");
        for (Recipe recipe : page.recipes) {
            System.out.println(recipe.title + " - " + recipe.getMajorToString());
        }
    }
}
