/*
 * Splits a list of mylets into ViewPager pages. Each page is a five-column grid RecyclerView
 * backed by its own MyletsBottomPanelAdapter. setSizeContainer turns the container height into a
 * number of icons per page and a page count, and it has to run before any page appears, because
 * until then the count is 0. setListMylets recalculates the page count once the page size is
 * known. Every data change recreates all pages. Taps inside any page come back through
 * onSelectMylet and go on to the registered listener.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybedex.R;
import com.cybedex.model.Mylet;

import java.util.ArrayList;
import java.util.List;

public class MyletsPagerBottomPanelAdapter extends PagerAdapter implements MyletsBottomPanelAdapter.MyletsBottomPanelAdapterListener {

    /**
     * Sets the grid's span count, the rounding of items per page to full rows, and the column
     * rules in the item decoration.
     */
    private static final int ITEMS_PER_ROW = 5;

    private Context mContext;
    private LayoutInflater mInflater;

    private MyletsPagerBottomPanelAdapterListener mListener;
    private ArrayList<Mylet> mListMylets;

    /**
     * Both stay 0 until setSizeContainer runs, so getCount returns 0 and no page is built before
     * that.
     */
    private int mNumberOfPages = 0, mNumberItemsPerPage = 0;

    public interface MyletsPagerBottomPanelAdapterListener {
        void onSelectMylet(Mylet mylet);
    }

    public MyletsPagerBottomPanelAdapter(Context context) {
        this.mContext = context;
        this.mListMylets = new ArrayList<>();
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Example: 12 mylets with 10 per page gives ceil(1.2), which is 2 pages. Before any size is
     * known the page count is left unchanged.
     */
    public void setListMylets(ArrayList<Mylet> listMylets) {
        mListMylets = listMylets;
        if (mNumberItemsPerPage > 0) {
            mNumberOfPages = (int) Math.ceil((double) mListMylets.size() / mNumberItemsPerPage);
        }
        notifyDataSetChanged();
    }

    public List<Mylet> getListMylets() {
        return mListMylets;
    }

    public void setListener(MyletsPagerBottomPanelAdapterListener listener) {
        mListener = listener;
    }

    /**
     * The width is not used. Example: a height of 250 px with a 100 px icon gives floor(2.5),
     * which is 2 rows, so 10 items per page, and 12 mylets then fill 2 pages.
     */
    public void setSizeContainer(int width, int height) {
        double myletItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.size_icon_mylet_action_bottom_panel);
        // If the height is smaller than one icon this is 0, and no pages are shown.
        double numberItemsOfPage = Math.floor(height / myletItemHeight) * ITEMS_PER_ROW;
        mNumberOfPages = numberItemsOfPage > 0 ? (int) Math.ceil(mListMylets.size() / numberItemsOfPage) : 0;
        mNumberItemsPerPage = (int) numberItemsOfPage;
        notifyDataSetChanged();
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The list_myles layout root has to be a RecyclerView, and it is inflated without being
        // attached so that addView below can attach it.
        RecyclerView recyclerView = (RecyclerView) mInflater.inflate(R.layout.list_myles, collection, false);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, ITEMS_PER_ROW);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<Mylet> listMylets = new ArrayList<>();
        // Example: with 10 per page and 12 mylets, page 1 covers indices 10 to 20, and the end is
        // cut back to 12. The slice is copied into a new list so each page's adapter holds its own
        // list.
        int startPosition = mNumberItemsPerPage * position;
        int endPosition = startPosition + mNumberItemsPerPage;
        if (endPosition > mListMylets.size()) {
            endPosition = mListMylets.size();
        }
        listMylets.addAll(mListMylets.subList(startPosition, endPosition));

        MyletsBottomPanelAdapter adapter = new MyletsBottomPanelAdapter(mContext);
        // This pager becomes the listener of the page adapter, so taps from every page reach
        // onSelectMylet below.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setMylets(listMylets);

        // Offsets are in pixels. Every cell gets 8 on top. The first column gets 12 on the left.
        // The last column gets 12 on the right and every other column gets 6. Example: position 4
        // gets a right offset of 12, and position 5 gets 12 on the left and 6 on the right.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 8;
                int position = parent.getChildLayoutPosition(view);
                if (position % ITEMS_PER_ROW == 0) {
                    outRect.left = 12;
                }
                if (position != 0 && (position + 1) % ITEMS_PER_ROW == 0) {
                    outRect.right = 12;
                } else {
                    outRect.right = 6;
                }
            }
        });

        // ViewPager requires instantiateItem to add the page itself, and the returned view is the
        // key that isViewFromObject matches against.
        collection.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The key returned by instantiateItem is the page view itself, so removing it takes the
        // page out of the pager.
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

    /**
     * Called by any page's adapter and passed through unchanged. Nothing happens when no listener
     * is set.
     */
    @Override
    public void onSelectMylet(Mylet mylet) {
        if (mListener != null) {
            mListener.onSelectMylet(mylet);
        }
    }
}
