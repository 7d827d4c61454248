package com.cybedex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.cybedex.UI.MyletsActivity;
import com.cybedex.model.Mylet;

import java.util.ArrayList;

/**
 * Pages of the home screen's mylets, sized to the pager once its size is known.
 */
public class MyletsPagerAdapter extends PagerAdapter {

    public MyletsPagerAdapter(MyletsActivity activity) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setListMylets(ArrayList<Mylet> listMylets) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setSizeContainer(int width, int height) {
        throw new UnsupportedOperationException("issue 4");
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException("issue 4");
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        throw new UnsupportedOperationException("issue 4");
    }
}
