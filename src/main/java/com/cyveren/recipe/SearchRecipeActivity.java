/*
 * Shows the search results for the "keyword" extra, titled with that keyword, through a
 * HomePageFragment set up with it and 0 and placed in the activity's content view.
 */
package com.cyveren.recipe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyveren.fragment.HomePageFragment;

/**
 * Lists the recipes that match the "keyword" extra in a HomePageFragment.
 */
public class SearchRecipeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = getIntent().getStringExtra("keyword");
        setTitle(keyword);
        // On recreation the fragment manager restores the earlier fragment, so a second one is not
        // added.
        if (savedInstanceState == null) {
            HomePageFragment fragment = new HomePageFragment();
            fragment.setArgument(keyword, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
