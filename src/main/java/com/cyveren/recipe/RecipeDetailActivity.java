/*
 * Takes the serialised recipe from the intent and shows its image, title and ingredient names,
 * with the favourite button labelled from like. A tap with no logged-in user opens the login
 * screen; otherwise like chooses the add or cancel request. On success the main-thread task
 * notifies FavorManager, toasts, flips like and relabels the button. On failure it toasts a
 * message chosen from the unchanged like.
 */
package com.cyveren.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.net.Protocol.OnJsonProtocolResult;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipe.bean.RecipeList.Recipe;
import com.cyveren.recipeframe.WebAPI;
import com.cyveren.recipeframe.common.Common;
import com.cyveren.recipeframe.common.FavorManager;
import com.cyveren.user.UserInfo;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.bean.SimpleBean;

/**
 * Shows the "recipe" extra with one favourite button. "recipe_like_state" 1 means the recipe is
 * already a favourite, so the button cancels it; otherwise the button adds it.
 */
public class RecipeDetailActivity extends Activity {
    /**
     * onCreate reads this recipe's fields directly, so the "recipe" extra is required.
     */
    private Recipe recipe;
    /**
     * True when the recipe is a favourite; it chooses both the request and every label, and flips
     * only after a successful request.
     */
    private boolean like;
    private Button favorButton;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe_detail);
        recipe = (Recipe) getIntent().getSerializableExtra("recipe");
        // A missing extra reads as 0, so the recipe then counts as not a favourite.
        like = getIntent().getIntExtra("recipe_like_state", 0) == 1;
        new ImageViewHolder(this).request((ImageView) findViewById(R.id.detail_img),
                R.drawable.image_default_color, recipe.thumb_path);
        ((TextView) findViewById(R.id.detail_title)).setText(recipe.title);
        ((TextView) findViewById(R.id.detail_material)).setText(recipe.getMajorToString()
                + recipe.getMinorToString());
        favorButton = (Button) findViewById(R.id.detail_favor);
        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favor();
            }
        });
        // Sets the first label from the like value read above.
        updateButton();
    }

    private void updateButton() {
        favorButton.setText(like ? "取消收藏" : "收藏");
    }

    /**
     * Adds or cancels the favourite on the server, then tells FavorManager. Logged out, it opens
     * LoginActivity instead.
     */
    private void favor() {
        UserInfo info = UserInfo.getInstance(this);
        if (!info.hasLogin()) {
            // Returns without a request; the user taps again after logging in.
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Not cancelable, so the modal dialog keeps a second tap from starting a parallel request.
        Common.showProgress(this, false);
        Protocol pro = like ? WebAPI.getCancelFavorite(this, info.userid, recipe.cook_id)
                : WebAPI.getAddFavorite(this, info.userid, recipe.cook_id);
        pro.startTrans(new OnJsonProtocolResult(SimpleBean.class) {
            @Override
            public void onResult(Bean bean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.dismissProgress();
                        // like still holds its old value here, so the notice and the toast
                        // describe the change just made.
                        if (like) {
                            FavorManager.cancelFavorManager(recipe);
                        } else {
                            FavorManager.successFavorManager(recipe);
                        }
                        Common.showToast(RecipeDetailActivity.this,
                                like ? "取消收藏成功" : "收藏成功", Toast.LENGTH_SHORT);
                        // Flipped only once the server agreed, so the next tap sends the opposite
                        // request.
                        like = !like;
                        updateButton();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // like is unchanged on failure, so the message names the action that was
                        // tried.
                        Common.showError(RecipeDetailActivity.this, e,
                                like ? "取消收藏失败" : "收藏失败");
                    }
                });
            }
        });
    }
}
