/*
 * Serves four tutorial pages to a ViewPager and keeps a ViewPageIndicator in step with the current
 * page. All page views are inflated once in the constructor and reused, so instantiateItem and
 * destroyItem only attach and detach them. When a page is selected, the adapter moves the
 * indicator and, if the page has a finish view, attaches the listener supplied by
 * PagerClickProvider.
 */
package com.melrolia.note.tutorial;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrolia.note.R;
import com.melrolia.note.view.ViewPageIndicator;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    ArrayList<View> pages;
    PagerClickProvider clickProvider;
    ViewPageIndicator indicator;

    public TutorialPagerAdapter(LayoutInflater layoutInflater,
            PagerClickProvider clickProvider) {
        this.clickProvider = clickProvider;
        pages = new ArrayList<View>();
        // add views here
        pages.add(layoutInflater.inflate(R.layout.navi_in_menu_01, null));
        pages.add(layoutInflater.inflate(R.layout.navi_in_menu_02, null));
        pages.add(layoutInflater.inflate(R.layout.navi_in_menu_03, null));
        pages.add(layoutInflater.inflate(R.layout.navi_in_menu_04, null));
    }

    /**
     * This must run before any onPageSelected callback, because that method uses indicator without
     * a null check.
     */
    public void bindIndicator(ViewPageIndicator indicator) {
        this.indicator = indicator;
        this.indicator.setPageCount(pages.size());
        this.indicator.setSelect(0);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached from the pager; it stays in pages for reuse when the pager
        // asks for that position again.
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is returned as the key object, which makes the identity test in
        // isViewFromObject sufficient.
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        indicator.setSelect(arg0);
        // The bounds and null checks guard lookups; a page without a navi_in_menu_finish view
        // simply gets no listener.
        if (arg0 < pages.size() && pages.get(arg0) != null) {
            View finishView = pages.get(arg0).findViewById(
                    R.id.navi_in_menu_finish);
            if (finishView != null) {
                finishView.setOnClickListener(clickProvider.getClickListener());
            }
        }
    }

    /**
     * Lets the adapter's owner supply the listener that finish buttons receive.
     */
    public interface PagerClickProvider {
        public View.OnClickListener getClickListener();
    }
}
