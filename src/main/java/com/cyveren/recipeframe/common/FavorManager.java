/*
 * Keeps a static list that observers add themselves to and remove themselves from; each notice
 * goes to all of them in the order they registered.
 */
package com.cyveren.recipeframe.common;

import com.cyveren.recipe.bean.RecipeList.Recipe;

import java.util.ArrayList;

/**
 * Hands each favourite change to every registered FavorObserver.
 */
public class FavorManager {
    /**
     * Static, so a registered observer stays reachable until it is removed.
     */
    private static final ArrayList<FavorObserver> observers = new ArrayList<FavorObserver>();

    public static void addObserver(FavorObserver observer) {
        observers.add(observer);
    }

    public static void removeObserver(FavorObserver observer) {
        observers.remove(observer);
    }

    public static void successFavorManager(Recipe recipe) {
        // A copy is iterated, so an observer that removes itself during the notice does not break
        // the loop.
        for (FavorObserver observer : new ArrayList<FavorObserver>(observers)) {
            observer.success(recipe);
        }
    }

    public static void cancelFavorManager(Recipe recipe) {
        for (FavorObserver observer : new ArrayList<FavorObserver>(observers)) {
            observer.cancel(recipe);
        }
    }
}
