/*
 * Callbacks LoginManager runs on every registered observer at login and at logout.
 */
package com.cyveren.recipeframe.common;

public interface LoginObserver {
    void login();

    void logout();
}
