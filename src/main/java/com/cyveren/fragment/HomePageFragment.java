/*
 * Shows a paged list of recipes from a tag search for query and orderType, with pull-to-refresh,
 * loading on scroll, a footer that shows the request state, and a tap that opens the recipe
 * detail. onViewCreated builds the adapter and listeners in init and asks for the first page;
 * scrolling and the footer's retry ask for the next page, while pull-to-refresh and refreshOrder
 * start again from position 0. Each answer is posted to the main thread and is dropped if
 * orderType changed after the request went out. The shared state is recipes, startPosition and
 * forceRequest.
 */
package com.cyveren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipe.RecipeDetailActivity;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipeframe.WebAPI;
import com.cyveren.recipeframe.common.Common;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.widget.AutoLoadListScrollListener;
import com.cyveren.widget.NetWorkView;
import com.cyveren.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;

public class HomePageFragment extends Fragment {
	/**
	 * 搜索结果列表
	 */
	public PullToRefreshListView listView;
	/**
	 * ListView的Adapter
	 */
	public BaseAdapter adapter;
	/**
	 * 列表滚动监听器，处理分页加载
	 */
	private AutoLoadListScrollListener scrollListener;
	/**
	 * 列表底部View，主要是显示分页网络请求的状态
	 */
	public NetWorkView footer;
	/**
	 * 下拉刷新响应器，也要配合底部的View状态改变
	 */
	private PullToRefreshListView.OnRefreshListener refreshListener;
	/**
	 * 每页加载的数量
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * 待搜索的词
	 */
	private String query;
	/**
	 * 网络是否强制访问，下拉刷新后置为true
	 */
	private boolean forceRequest;
	/**
	 * 网络请求的排序方式
	 */
	private int orderType;
	/**
	 * 网络请求的起始位置
	 */
	private int startPosition;
	/**
	 * 网络或者缓存返回的菜谱列表
	 */
	public ArrayList<RecipeList.Recipe> recipes;
	/**
	 * Fragment的根布局
	 */
	private View root;
	/**
	 * 把网络回调切回主线程处理用的handler
	 */
	private Handler handler = new Handler();

	/**
	 * 构造器里做一些初始化
	 */
	public HomePageFragment() {
		// Starts at the first page with an empty list, so the adapter shows no rows until the
		// first answer arrives.
		startPosition = 0;
		query = "";
		forceRequest = false;
		recipes = new ArrayList<RecipeList.Recipe>();
	}

	/**
	 * 恢复保存的搜索词和排序方式
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Reads back the two keys written in onSaveInstanceState; orderType falls back to 0
			// when its key is absent.
			query = savedInstanceState.getString("query");
			orderType = savedInstanceState.getInt("orderType", 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存搜索词和排序方式，重建时在onCreate中恢复
		outState.putString("query", query);
		outState.putInt("orderType", orderType);
	}

	/**
	 * 给Fragment设置参数
	 * 
	 * @param query
	 * @param orderType
	 */
	public void setArgument(String query, int orderType) {
		// Only stores the values and sends no request, so it must be called before onViewCreated
		// to shape the first page.
		this.query = query;
		this.orderType = orderType;
	}

	/**
	 * 在onViewCreated()中调用，用来完成Fragment的适配器等的初始化
	 */
	private void init() {
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder holder = null;
				// A recycled row already carries its holder as a tag, so it skips the inflate and
				// the findViewById calls.
				if (view != null) {
					holder = (ViewHolder) view.getTag();
				} else {
					holder = new ViewHolder();
					view = View.inflate(getActivity().getApplicationContext(),
							R.layout.v_recipe_list_item, null);
					holder.recipeImage = (ImageView) view
							.findViewById(R.id.recipe_listitem_img);
					holder.recipeName = (TextView) view
							.findViewById(R.id.recipe_listitem_name);
					holder.materialText = (TextView) view
							.findViewById(R.id.recipe_listitem_major);
					holder.imgHolder = new ImageViewHolder(getActivity()
							.getApplicationContext());
					view.setTag(holder);
				}
				// position counts data rows only, so it indexes recipes directly.
				RecipeList.Recipe item = recipes.get(position);
				holder.recipeName.setText(item.title);
				holder.materialText.setText(item.getMajorToString()
						+ item.getMinorToString().trim());
				holder.imgHolder.request(holder.recipeImage,
						R.drawable.image_default_color, item.thumb_path);
				return view;
			}

			@Override
			public long getItemId(int position) {
				// getItemId and getItem return placeholders; the click handler reads recipes
				// itself instead.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				if (recipes == null) {
					return 0;
				}
				return recipes.size();
			}
		};
		scrollListener = new AutoLoadListScrollListener() {
			@Override
			public void request() {
				// Loads the next page from the current startPosition without clearing the list.
				HomePageFragment.this.request(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		};
		footer = (NetWorkView) View.inflate(getActivity()
				.getApplicationContext(), R.layout.v_net_work_view, null);
		// Starts as a progress view because onViewCreated sends the first request right after
		// init.
		footer.showProgress();
		footer.setNetWorkViewClickListener(new NetWorkView.NetWorkViewClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the same page, since a failed request leaves startPosition unchanged.
				HomePageFragment.this.request(false);
			}
		});
		refreshListener = new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With isReset true the old rows are cleared only when the answer arrives, so the
				// list stays visible while it refreshes.
				startPosition = 0;
				forceRequest = true;
				HomePageFragment.this.request(true);
			}
		};
		listView = (PullToRefreshListView) root
				.findViewById(R.id.recipe_listview);
		listView.setAutoLoadListScrollListener(scrollListener);
		listView.setOnRefreshListener(refreshListener);
		// The footer is added before setAdapter because older Android versions require footers to
		// be added first.
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), RecipeDetailActivity.class);
				// The list position includes header rows; with one header, tapping position 1
				// opens recipes.get(0).
				intent.putExtra("recipe",
						recipes.get(position - listView.getHeaderViewsCount()));
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so full-size layout params are set by hand.
		root = inflater.inflate(R.layout.f_home_page, null);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
		request(false);
	}

	/**
	 * 网络请求
	 */
	private void request(final boolean isReset) {
		// onException may have removed the footer, so it is added back before it shows progress
		// again.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footer);
		}
		footer.showProgress();
		// The flag is set back to true only after a full page arrives.
		scrollListener.setFlag(false);
		Protocol pro = WebAPI.getTagSearchRecipes(getActivity().getApplicationContext(),
				forceRequest, query, orderType, startPosition, PAGE_SIZE);
		// An answer for an order that refreshOrder has since replaced is dropped.
		final int requestOrder = orderType;
		pro.startTrans(new Protocol.OnJsonProtocolResult(RecipeList.class) {
			@Override
			public void onResult(final Bean bean) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// requestOrder holds the order this request was sent with; an answer for
						// an older order is ignored.
						if (requestOrder != orderType) {
							return;
						}
						if (isReset) {
							recipes.clear();
						}
						RecipeList list = (RecipeList) bean;
						recipes.addAll(list.recipes);
						// Moves forward a full PAGE_SIZE whatever the count; after two pages
						// startPosition is 20.
						startPosition += PAGE_SIZE;
						// A short page ends the list. With 7 items the footer is hidden; with 0
						// items and an empty list it shows the no-data text.
						if (list.recipes.size() != PAGE_SIZE) {
							if (recipes.size() == 0) {
								footer.showNoData("没有找到符合条件的食材或菜谱");
							} else {
								footer.setVisibility(View.GONE);
							}
						} else {
							footer.setVisibility(View.VISIBLE);
							footer.showMoreItem();
							scrollListener.setFlag(true);
						}
						listView.onRefreshComplete();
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
						if (requestOrder != orderType) {
							return;
						}
						// Only an IOException shows a toast; any error from showing it, such as
						// getString failing after the fragment is detached, is ignored.
						if (e instanceof IOException) {
							try {
								Common.showToast(
										getActivity(),
										getString(R.string.IOExceptionPoint),
										Toast.LENGTH_SHORT);
							} catch (Exception e1) {
							}
						}
						// The footer stays to show no data if the list is empty; otherwise it is
						// removed and the rows already loaded stay.
						if (recipes.size() == 0) {
							footer.showNoData("没有找到符合条件的食材或菜谱");
						} else {
							listView.removeFooterView(footer);
						}
						listView.onRefreshComplete();
						listView.setRefreshable(true);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * 排序方式变化时清空列表并重新请求
	 * 
	 * @param orderType
	 */
	public void refreshOrder(int orderType) {
		// The same order sends no request, so repeated calls with an unchanged value keep the
		// list.
		if (this.orderType != orderType) {
			this.orderType = orderType;
			startPosition = 0;
			// The list is cleared and redrawn at once so rows from the old order are not shown
			// while the new request runs.
			recipes.clear();
			adapter.notifyDataSetChanged();
			request(true);
		}
	}

	/**
	 * Holds one row's views and its own image loader so they are looked up once per row view.
	 */
	public class ViewHolder {
		private ImageView recipeImage;
		private TextView recipeName, materialText;
		private ImageViewHolder imgHolder;
	}
}
