/*
 * Home screen with a search box and a two-segment control that switches between two
 * HomePageFragment pages stacked in one container. onViewCreated creates both pages and adds them
 * through the activity's fragment manager. It wires the search button to SearchRecipeActivity and
 * shows the first page while hiding the second. The segment's focus callbacks give the chosen page
 * its order value, change that tab's background and show it; the blur callbacks reverse the
 * background and hide the page. The arrays order, selecteds and segmentIds are indexed by segment
 * position: 0 for left, 1 for right.
 */
package com.cyveren.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.util.Tools;
import com.cyveren.lib.view.ChangeFocusListener;
import com.cyveren.lib.view.SegmentControl;
import com.cyveren.recipe.SearchRecipeActivity;
import com.cyveren.recipeframe.common.Common;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    private LinearLayout searchBtn;

    private EditText searchText;

    private ArrayList<HomePageFragment> pages = new ArrayList<HomePageFragment>();

    /**
     * order[i] is the value passed to refreshOrder when segment i gains focus.
     */
    private final int[] order = new int[] { 0, 1 };
    /**
     * Index 0 is the normal tab background and index 1 is the selected one.
     */
    private final int[] selecteds = new int[] { R.color.tab_bg_normal,
            R.drawable.select_press };
    /**
     * segmentIds[i] holds segment i's layout id and text id. Only the layout id is read.
     */
    private final int[][] segmentIds = new int[][] { { R.id.left_layout,
            R.id.left_text }, { R.id.right_layout, R.id.right_text } };

    private String query;
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.f_home, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search header replaces the back button and the plain title bar on this screen.
        root.findViewById(R.id.btn_back).setVisibility(View.GONE);
        root.findViewById(R.id.search_title_layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.title_bar).setVisibility(View.GONE);
        query = getResources().getString(R.string.search_tab);
        // One page per entry in order. Each page gets its own transaction into the same container,
        // so visibility is controlled only by show and hide.
        for (int i = 0; i < order.length; i++) {
            HomePageFragment fragment = new HomePageFragment();
            fragment.setArgument(query, order[0]);
            pages.add(fragment);

            FragmentTransaction transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.recipe_fragment_container, fragment);
            transaction.commit();
        }

        searchText = (EditText) root.findViewById(R.id.search_edittext);
        searchBtn = (LinearLayout) root.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input that is all spaces counts as empty and only
                // shows a toast.
                String text = searchText.getEditableText().toString().trim();
                if (Tools.isEmptyString(text)) {
                    Common.showToast(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT);
                } else {
                    hideSoftInput();
                    Intent intent = new Intent(getActivity()
                            .getApplicationContext(), SearchRecipeActivity.class);
                    intent.putExtra("keyword", text);
                    startActivity(intent);
                }
            }
        });

        SegmentControl segment = (SegmentControl) view
                .findViewById(R.id.recipe_segment_control);

        segment.setChangeFocusListener(new ChangeFocusListener() {

            @Override
            public void onFocus(View parent, int position) {
                LinearLayout layout = (LinearLayout) parent
                        .findViewById(segmentIds[position][0]);

                layout.setBackgroundDrawable(getResources().getDrawable(
                        selecteds[1]));
                // Focusing the right segment, for example, calls refreshOrder with order[1], which
                // is 1, before the page is shown.
                pages.get(position).refreshOrder(order[position]);

                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.show(pages.get(position));
                transaction.commit();

            }

            @Override
            public void onBlur(View parent, int position) {
                LinearLayout layout = (LinearLayout) parent
                        .findViewById(segmentIds[position][0]);
                layout.setBackgroundDrawable(getResources().getDrawable(
                        selecteds[0]));

                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.hide(pages.get(position));
                transaction.commit();
            }
        });

        // The initial state is set directly, without calling onFocus, so refreshOrder is not
        // called for the first page here.
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        transaction.show(pages.get(0));
        transaction.hide(pages.get(1));
        transaction.commit();
    }

    /**
     * Hides the keyboard opened by the search box before the search screen starts.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

}
