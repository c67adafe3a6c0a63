/*
 * Shows the logged-in user's favourite recipes in a pull-to-refresh list and fetches them from the
 * web API one page at a time. request asks for a page at startPosition and handles the answer on
 * the handler's thread: it appends the rows, advances the offset and sets the footer to loading,
 * more-items or empty text. refresh zeroes the offset and makes the next answer replace the rows
 * instead of adding to them. A FavorObserver is registered with FavorManager at the end of
 * onViewCreated and removed in onDestroy, and it keeps the rows and offset in step with favourites
 * added or cancelled elsewhere. onViewCreated must run before request or the observer callbacks,
 * because they use the list view, adapter, footer and scroll listener it builds.
 */
package com.cyveren.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.net.Protocol.OnJsonProtocolResult;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipe.RecipeDetailActivity;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.bean.RecipeList.Recipe;
import com.cyveren.recipeframe.WebAPI;
import com.cyveren.recipeframe.common.Common;
import com.cyveren.recipeframe.common.FavorManager;
import com.cyveren.recipeframe.common.FavorObserver;
import com.cyveren.user.UserInfo;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.bean.SimpleBean;
import com.cyveren.widget.AutoLoadListScrollListener;
import com.cyveren.widget.NetWorkView;
import com.cyveren.widget.NetWorkView.NetWorkViewClickListener;
import com.cyveren.widget.PullToRefreshListView;
import com.cyveren.widget.PullToRefreshListView.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;

public class FavorFragment extends Fragment {

    /**
     * Set as the tag of each inflated row, so a recycled row reuses its found views and its own
     * image loader.
     */
    public class ViewHolder {
        public TextView recipeName;
        public ImageViewHolder imgHolder;
        public ImageView recipeImage;
        public TextView recipeMajor;
    }

    public PullToRefreshListView listView;
    public BaseAdapter adapter;
    /**
     * Shared by the adapter, the observer and the network callbacks. Favourites added while the
     * screen is open go in at index 0, and fetched pages are appended at the end.
     */
    protected ArrayList<Recipe> recipes;
    /**
     * startPosition grows by this amount after every successful page, even a short or empty one.
     * Two loads give an offset of 30; a favourite added or cancelled here moves it by one.
     */
    public final int PAGE_SIZE = 15;
    /**
     * Offset sent to the server for the next page. Only refresh sets it back to 0.
     */
    public int startPosition;
    /**
     * A single footer view that shows progress, a more-items prompt or the empty message. A tap on
     * it loads the next page.
     */
    public NetWorkView footer;
    /**
     * Created in the constructor, so its posts run on the looper of the thread that built the
     * fragment. All list and footer changes from the network callbacks go through it.
     */
    private Handler handler;
    private FavorObserver observer;
    private AutoLoadListScrollListener scrollListener;
    private OnRefreshListener refreshListener;

    /**
     * The observer is built here, before any view exists. Its callbacks use footer and adapter,
     * which only onViewCreated assigns, and it is not registered until the end of that method.
     */
    public FavorFragment() {
        startPosition = 0;
        recipes = new ArrayList<Recipe>();
        handler = new Handler();
        observer = new FavorObserver() {

            @Override
            public void cancel(Recipe recipe) {
                // Only the first entry with a matching cook_id is removed, and the server's list
                // is one shorter, so the next page starts one earlier. If none matches, the list
                // is unchanged and the adapter is still notified.
                for (int i = 0; i < recipes.size(); i++) {
                    if (recipes.get(i).cook_id == recipe.cook_id) {
                        recipes.remove(i);
                        startPosition--;
                        break;
                    }
                }
                if (recipes.size() == 0) {
                    footer.setVisibility(View.VISIBLE);
                    footer.showNoData("将喜欢的菜谱统统收藏起来吧");
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void success(final Recipe recipe) {
                // The new favourite goes to the top, so the list is non-empty and the empty-state
                // footer is hidden. The server's list is one longer, so the next page starts one
                // later.
                recipes.add(0, recipe);
                startPosition++;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        footer.setVisibility(View.GONE);
                    }
                });
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not applied. onViewCreated
        // sets the list's size explicitly for this reason.
        return inflater.inflate(R.layout.f_favor, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new BaseAdapter() {

            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // The adapter position counts only data rows. The list's header views are not
                // included, so it indexes recipes directly.
                Recipe recipe = recipes.get(position);
                if (convertView == null) {
                    convertView = View.inflate(getActivity()
                            .getApplicationContext(),
                            R.layout.v_recipe_list_item, null);
                    holder = new ViewHolder();
                    holder.recipeImage = (ImageView) convertView
                            .findViewById(R.id.recipe_listitem_img);
                    holder.recipeMajor = (TextView) convertView
                            .findViewById(R.id.recipe_listitem_major);
                    holder.recipeName = (TextView) convertView
                            .findViewById(R.id.recipe_listitem_name);
                    holder.imgHolder = new ImageViewHolder(getActivity()
                            .getApplicationContext());
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.recipeName.setText(recipe.title);
                holder.recipeMajor.setText(recipe.getMajorToString()
                        + recipe.getMinorToString());
                // The placeholder image shows until the thumbnail at thumb_path arrives.
                holder.imgHolder.request(holder.recipeImage,
                        R.drawable.image_default_color, recipe.thumb_path);
                return convertView;
            }

            // Ids and items are not used: both click handlers read recipes themselves.
            public long getItemId(int position) {
                return 0;
            }

            public Object getItem(int position) {
                return null;
            }

            public int getCount() {
                return recipes == null ? 0 : recipes.size();
            }
        };
        // Scrolling to the end loads the next page without clearing. request clears the listener's
        // flag before each call, and only an answer with at least one recipe sets it again.
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                FavorFragment.this.request(false);
            }
        };

        // Inflated once and added below the list here. request adds it again if the list has no
        // footer.
        footer = (NetWorkView) View.inflate(getActivity()
                .getApplicationContext(), R.layout.v_net_work_view, null);
        footer.showProgress();

        footer.setNetWorkViewClickListener(new NetWorkViewClickListener() {

            @Override
            public void onClick(View v) {
                FavorFragment.this.request(false);
            }
        });
        refreshListener = new OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        };

        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Needed because the layout was inflated without a parent.
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        listView.setAutoLoadListScrollListener(scrollListener);
        listView.setOnRefreshListener(refreshListener);
        // Added before setAdapter, which older ListView versions require for footers.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Here the position counts the pull-to-refresh header views, so they are
                // subtracted. With one header, position 1 is recipes[0].
                Intent intent = new Intent(getActivity()
                        .getApplicationContext(), RecipeDetailActivity.class);
                intent.putExtra("recipe",
                        recipes.get(position - listView.getHeaderViewsCount()));
                // The state is always 1, because every row on this screen is already a favourite.
                intent.putExtra("recipe_like_state", 1);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // The dialog's which index follows this array: 0 opens the recipe and 1 cancels
                // the favourite.
                String[] menuItem = new String[] { "查看", "取消收藏" };
                new AlertDialog.Builder(getActivity())
                        .setTitle("").setItems(menuItem,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int which) {
                                        // The row is read when an option is chosen, using the
                                        // position captured at the long press.
                                        final Recipe recipe = recipes
                                                .get(position
                                                        - listView
                                                                .getHeaderViewsCount());
                                        if (which == 0) {
                                            Intent intent = new Intent(
                                                    getActivity()
                                                            .getApplicationContext(),
                                                    RecipeDetailActivity.class);
                                            intent.putExtra("recipe", recipe);
                                            intent.putExtra(
                                                    "recipe_like_state", 1);
                                            startActivity(intent);
                                        } else if (which == 1) {
                                            getCancelFavorite(recipe);
                                        }
                                    }
                                }).show();
                return true;
            }
        });
        // The first page is requested before the observer is registered, so favourite changes
        // before this point are not seen.
        request(false);
        FavorManager.addObserver(observer);
    }

    /**
     * When the user is not logged in this does nothing, and the footer keeps its current state.
     * With isReset true, the old rows are cleared only once the answer arrives, so they stay
     * visible while the page loads.
     */
    private void request(final boolean isReset) {
        final UserInfo info = UserInfo.getInstance(getActivity()
                .getApplicationContext());
        if (info.hasLogin()) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footer);
            }
            footer.showProgress();
            // This blocks scroll-triggered loads while this request is in flight.
            scrollListener.setFlag(false);
            Protocol pro = WebAPI.getUserFavorites(getActivity()
                    .getApplicationContext(),
                    UserInfo.getInstance(getActivity()).userid, startPosition,
                    PAGE_SIZE, "");
            pro.startTrans(new OnJsonProtocolResult(RecipeList.class) {
                @Override
                public void onResult(final Bean bean) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isReset) {
                                recipes.clear();
                            }
                            RecipeList list = (RecipeList) bean;
                            recipes.addAll(list.recipes);
                            // The offset grows by PAGE_SIZE, not by the number of rows returned.
                            // For example, from offset 0 an answer of 7 recipes leaves the offset
                            // at 15.
                            startPosition += PAGE_SIZE;
                            // An empty page with rows already shown hides the footer and leaves
                            // the scroll flag false, so auto-loading stops until the next refresh.
                            // An empty page with no rows at all shows the empty message.
                            if (list.recipes.size() == 0) {
                                if (recipes.size() == 0) {
                                    footer.setVisibility(View.VISIBLE);
                                    footer.showNoData("将喜欢的菜谱统统收藏起来吧");
                                } else {
                                    footer.setVisibility(View.GONE);
                                }
                            } else {
                                // Any non-empty page, even a short one, shows the more-items
                                // prompt and re-arms scrolling. The next request then uses the new
                                // offset, and an empty answer ends the loading.
                                footer.setVisibility(View.VISIBLE);
                                footer.showMoreItem();
                                scrollListener.setFlag(true);
                            }
                            listView.onRefreshComplete();
                            // This lets the user pull to refresh again after the answer.
                            listView.setRefreshable(true);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onException(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e instanceof IOException) {
                                // The toast needs the activity and a string resource, and
                                // getString fails once the fragment is detached. Any such error is
                                // ignored.
                                try {
                                    Common.showToast(getActivity(),
                                            getString(R.string.IOExceptionPoint),
                                            Toast.LENGTH_SHORT);
                                } catch (Exception e1) {
                                }
                            }
                            if (recipes.size() == 0) {
                                footer.setVisibility(View.VISIBLE);
                                footer.showNoData("将喜欢的菜谱统统收藏起来吧");
                            } else {
                                footer.setVisibility(View.GONE);
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a progress dialog, asks the server to cancel the favourite, and changes the list only
     * if the server reports success. On an error only the dialog is closed and a toast shown, and
     * the row stays.
     */
    private void getCancelFavorite(final Recipe recipe) {
        try {
            Common.showProgress(getActivity(), false);
        } catch (Exception e) {
        }
        WebAPI.getCancelFavorite(
                getActivity(),
                UserInfo.getInstance(getActivity()).userid,
                recipe.cook_id).startTrans(
                new OnJsonProtocolResult(SimpleBean.class) {
                    @Override
                    public void onResult(final Bean bean) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The row goes on the handler's thread, before this fragment's
                                // observer receives the cancel, so its cook_id search finds
                                // nothing left to remove.
                                recipes.remove(recipe);
                                // The server's list is one shorter now, so the next page starts
                                // one earlier.
                                startPosition--;
                                adapter.notifyDataSetChanged();
                                Common.dismissProgress();
                                try {
                                    Common.showToast(getActivity(),
                                            "取消收藏成功", Toast.LENGTH_SHORT);
                                } catch (Exception e) {
                                }

                                if (recipes.size() == 0) {
                                    footer.setVisibility(View.VISIBLE);
                                    footer.showNoData("将喜欢的菜谱统统收藏起来吧");
                                }
                                // Tells every registered observer about the cancel, including this
                                // fragment's own.
                                FavorManager.cancelFavorManager(recipe);
                            }
                        });
                    }

                    @Override
                    public void onException(final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Common.dismissProgress();
                                try {
                                    if (e instanceof IOException) {
                                        Common.showToast(
                                                getActivity(),
                                                getString(R.string.IOExceptionPoint),
                                                Toast.LENGTH_SHORT);
                                    } else {
                                        Common.showToast(getActivity(),
                                                "取消收藏失败", Toast.LENGTH_SHORT);
                                    }
                                } catch (Exception ee) {

                                }
                            }
                        });

                    }
                });
    }

    /**
     * Clears the rows only. startPosition keeps its value, so a later non-reset request continues
     * from the old offset.
     */
    public void free() {
        recipes.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Same effect as free: the rows are emptied and the offset is left alone.
     */
    public void reset() {
        recipes.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the offset back to 0, and request(true) then replaces the rows with the first page.
     */
    public void refresh() {
        startPosition = 0;
        request(true);
    }

    /**
     * Unregistering the observer stops FavorManager from calling it after the fragment is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        recipes.clear();
        FavorManager.removeObserver(observer);
    }

    public String getViewTitle() {
        return "收藏";
    }

	@Override
	public void onResume() {
		super.onResume();
		// Logged in, the answer to the request sets the footer; logged out, nothing is asked.
		if (recipes.size() == 0
				&& !UserInfo.getInstance(getActivity()).hasLogin()) {
			footer.setVisibility(View.VISIBLE);
			footer.showNoData("将喜欢的菜谱统统收藏起来吧");
		}
	}
    
}
