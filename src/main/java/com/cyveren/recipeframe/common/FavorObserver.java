/*
 * Called through FavorManager after the server has confirmed a favourite change.
 */
package com.cyveren.recipeframe.common;

import com.cyveren.recipe.bean.RecipeList.Recipe;

public interface FavorObserver {
    /** The recipe was added to the favourites. */
    void success(Recipe recipe);

    /** The recipe was removed from the favourites. */
    void cancel(Recipe recipe);
}
