/*
 * Backs a ViewPager with an in-memory list of page views and keeps a tab header in step with it.
 * Adding a page appends the view, gives its title to the header at the same index, and refreshes
 * the pager. Header clicks animate the pager to that page, while pager scroll and selection events
 * move the header's indicator.
 */
package com.pelmetix.lib.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tiny.lib.misc.ui.LPH;

public class SimplePagerAdapter extends android.support.v4.view.PagerAdapter implements IViewPagerHeader.OnHeaderClickListener, ViewPager.OnPageChangeListener {
    ArrayList<View> pages = new ArrayList<View>();
    ViewPager viewPager;
    ViewPagerHeader header;

    public SimplePagerAdapter(ViewPager viewPager, ViewPagerHeader header) {
        this(viewPager, header, false);
    }

    public SimplePagerAdapter(ViewPager viewPager, ViewPagerHeader header, boolean dark) {
        this.viewPager = viewPager;
        this.header = header;
        // Only the dark variant restyles the header; otherwise its own colors are kept.
        if (dark) {
            header.setBackgroundColor(0xFF202020);
            header.setActiveTextColor(0xFFCCCCCC);
            header.setInActiveTextColor(0xFF666666);
            header.setTopShadowVisible(false);
            header.setTabColor(0xFF444444);
        }
        header.setOnHeaderClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    public View getPage(int index) {
        return pages.get(index);
    }

    public void addPage(View view, String title) {
        pages.add(view);
        // The title index equals the new page's position, keeping header and page indices aligned.
        header.add(pages.size() - 1, title);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The page view itself is the item key, so isViewFromObject can compare by identity.
        View page = pages.get(position);
        collection.addView(page, new ViewGroup.LayoutParams(LPH.MP, LPH.MP));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public void onHeaderClicked(int index) {
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onHeaderSelected(int index) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwarding the fractional offset lets the header track the swipe mid-gesture.
        header.setPosition(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        header.setDisplayedPage(position);
    }
}
