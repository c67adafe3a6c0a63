/*
 * Bean for a recipe list answer; each Recipe is Serializable so it can travel as an intent extra.
 */
package com.cyveren.recipe.bean;

import com.cyveren.webapi.bean.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeList extends Bean {
    public ArrayList<Recipe> recipes = new ArrayList<Recipe>();

    public static class Recipe implements Serializable {
        private static final long serialVersionUID = 1L;

        public int cook_id;
        public String title;
        public String thumb_path;
        /** Names of the main and the minor ingredients. */
        public ArrayList<String> major = new ArrayList<String>();
        public ArrayList<String> minor = new ArrayList<String>();

        /**
         * The detail screen puts this string and getMinorToString side by side, and join's
         * trailing space separates them: major [a, b] with minor [c] gives "a b c ".
         */
        public String getMajorToString() {
            return join(major);
        }

        public String getMinorToString() {
            return join(minor);
        }

        /** Each name followed by a space. */
        private static String join(ArrayList<String> names) {
            StringBuilder builder = new StringBuilder();
            for (String name : names) {
                builder.append(name).append(' ');
            }
            return builder.toString();
        }
    }
}
