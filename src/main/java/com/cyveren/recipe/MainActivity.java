/*
 * Builds the three tab fragments once per activity, adds them all to one container in a single
 * transaction, then shows the first. A tab's click shows its own fragment, hides the other two and
 * marks only that tab selected. A LoginObserver registered in onCreate and removed in onDestroy
 * keeps the favourites fragment in step with the login state. Activity results are passed on to
 * the more fragment.
 */
package com.cyveren.recipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyveren.easyrecipe.R;
import com.cyveren.fragment.FavorFragment;
import com.cyveren.fragment.HomeFragment;
import com.cyveren.fragment.MoreFragment;
import com.cyveren.recipeframe.common.LoginManager;
import com.cyveren.recipeframe.common.LoginObserver;

/**
 * The launcher: a tab bar 首页 / 收藏 / 更多 over one container that holds the three fragments; a
 * tab shows its fragment and hides the others.
 */
public class MainActivity extends FragmentActivity {
    private final FavorFragment favorFragment = new FavorFragment();
    private final MoreFragment moreFragment = new MoreFragment();
    /**
     * fragments[i] pairs with tabs[i], so both arrays must keep the same length and order.
     */
    private final Fragment[] fragments = { new HomeFragment(), favorFragment, moreFragment };
    private final int[] tabs = { R.id.tab_home, R.id.tab_favor, R.id.tab_more };

    /** Empties the favourites on logout and loads the new user's on login. */
    private final LoginObserver loginObserver = new LoginObserver() {
        @Override
        public void login() {
            favorFragment.refresh();
        }

        @Override
        public void logout() {
            favorFragment.reset();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are always made anew here, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.a_main);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Every fragment is added up front, so switching tabs never recreates one and each
            // keeps its state.
            transaction.add(R.id.main_container, fragments[i]);
            final int index = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        transaction.commit();
        // Committed after the add transaction, so its show and hide run on fragments already
        // queued for adding.
        showTab(0);
        LoginManager.addObserver(loginObserver);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // setSelected drives the tab's selected look; after each call exactly one tab is
            // selected.
            findViewById(tabs[i]).setSelected(i == index);
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    /**
     * Tencent Weibo's authorisation answers here, and MoreFragment handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        moreFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here so LoginManager's static list does not keep this activity and its fragments
        // alive after destruction.
        LoginManager.removeObserver(loginObserver);
    }
}
