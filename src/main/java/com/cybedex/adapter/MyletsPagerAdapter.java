/*
 * Splits the mylet list into pager pages, each a RecyclerView grid with its own MyletsAdapter. The
 * page count depends on both the list and the container height from setSizeContainer, and either
 * setter recomputes it. Taps in any page come back through onSelectItem.
 */
package com.cybedex.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybedex.R;
import com.cybedex.UI.MyletsActivity;
import com.cybedex.UI.WebViewActivity;
import com.cybedex.model.Mylet;

import java.util.ArrayList;

/**
 * Pages of the home screen's mylets, sized to the pager once its size is known. Each page is a
 * four-column grid of icons with titles; a tapped mylet opens in WebViewActivity.
 */
public class MyletsPagerAdapter extends PagerAdapter implements MyletsAdapter.MyletsAdapterListener {

    private static final int ITEMS_PER_ROW = 4;

    private MyletsActivity mActivity;
    private LayoutInflater mInflater;

    private ArrayList<Mylet> mListMylets;

    /**
     * Both stay 0 until setSizeContainer runs, so getCount returns 0 and no page is built before
     * the size is known.
     */
    private int mNumberOfPages = 0, mNumberItemsPerPage = 0;

    public MyletsPagerAdapter(MyletsActivity activity) {
        this.mActivity = activity;
        this.mListMylets = new ArrayList<>();
        this.mInflater = LayoutInflater.from(activity);
    }

    public void setListMylets(ArrayList<Mylet> listMylets) {
        mListMylets = listMylets;
        // Without a known page size the count cannot be computed, and dividing by 0 is avoided.
        if (mNumberItemsPerPage > 0) {
            mNumberOfPages = (int) Math.ceil((double) mListMylets.size() / mNumberItemsPerPage);
        }
        notifyDataSetChanged();
    }

    /**
     * As many whole rows as fit the height, times 4 per row.
     */
    public void setSizeContainer(int width, int height) {
        int myletItemHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.size_item_mylet);
        // Worked example: a height of 500 px with 120 px items gives 4 rows, so 16 per page. Then
        // 40 mylets need ceil(40/16) = 3 pages. A height smaller than one item still gives 1 row.
        mNumberItemsPerPage = Math.max(1, height / myletItemHeight) * ITEMS_PER_ROW;
        mNumberOfPages = (int) Math.ceil((double) mListMylets.size() / mNumberItemsPerPage);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        RecyclerView recyclerView = (RecyclerView) mInflater.inflate(R.layout.list_myles, collection, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, ITEMS_PER_ROW));

        int startPosition = mNumberItemsPerPage * position;
        // On page 2 with 16 per page and 40 mylets, start is 32 and end is min(48, 40) = 40, so
        // the last page holds 8.
        int endPosition = Math.min(startPosition + mNumberItemsPerPage, mListMylets.size());

        MyletsAdapter adapter = new MyletsAdapter(mActivity, R.layout.item_grid_mylet);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The page gets a copy of its slice rather than a view into the shared list.
        adapter.setMylets(new ArrayList<>(mListMylets.subList(startPosition, endPosition)));

        collection.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The page is removed from the pager.
        collection.removeView((RecyclerView) view);
    }

    @Override
    public int getCount() {
        return mNumberOfPages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        //recreate all pages when data set changed
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void onSelectItem(Mylet mylet) {
        WebViewActivity.start(mActivity, mylet);
    }
}
