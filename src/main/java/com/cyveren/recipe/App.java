package com.cyveren.recipe;

/**
 * App-wide switches.
 */
public class App {
    /** Hides the recommended-apps entry of the 更多 tab. */
    public static boolean hideOtherExchanges = false;
}
