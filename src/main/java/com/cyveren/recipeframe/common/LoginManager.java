/*
 * Static observer list for login state; LoginActivity calls loginManager after it saves the user.
 */
package com.cyveren.recipeframe.common;

import java.util.ArrayList;

/**
 * Hands each login and logout to every registered LoginObserver.
 */
public class LoginManager {
    private static final ArrayList<LoginObserver> observers = new ArrayList<LoginObserver>();

    public static void addObserver(LoginObserver observer) {
        observers.add(observer);
    }

    public static void removeObserver(LoginObserver observer) {
        observers.remove(observer);
    }

    public static void loginManager() {
        // A copy is iterated, so observers may add or remove themselves while they are being
        // notified.
        for (LoginObserver observer : new ArrayList<LoginObserver>(observers)) {
            observer.login();
        }
    }

    public static void logOutManager() {
        for (LoginObserver observer : new ArrayList<LoginObserver>(observers)) {
            observer.logout();
        }
    }
}
