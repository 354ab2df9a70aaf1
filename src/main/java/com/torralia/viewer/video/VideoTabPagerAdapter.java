/*
 * Feeds a ViewPager from a fixed list of fragments. instantiateItem and destroyItem queue add,
 * attach or detach steps on one shared transaction, and finishUpdate commits it and runs it at
 * once. The pager's start, instantiate or destroy, then finish order matters here, because
 * mCurTransaction is opened lazily and cleared only in finishUpdate.
 */
package com.torralia.viewer.video;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of VideoTabActivity: fragments.get(i) under the title titles[i]. The fragments are
 * android.app ones, which the support FragmentPagerAdapter does not take, so pages are added and
 * detached here in one transaction per update.
 */
public class VideoTabPagerAdapter extends PagerAdapter {
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int[] mTitles;
    private List<Fragment> mFragments;
    /**
     * Collects the current update's steps; null between updates.
     */
    private FragmentTransaction mCurTransaction;

    public VideoTabPagerAdapter(Context context, FragmentManager fragmentManager, int[] titles, List<Fragment> fragments) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = mFragments.get(position);
        // A fragment detached earlier is attached again rather than re-added, which keeps its
        // instance; a first-time fragment is added into the pager's container.
        if (fragment.isDetached()) {
            mCurTransaction.attach(fragment);
        } else {
            mCurTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detached, not removed, so the fragment stays with the manager and instantiateItem can
        // attach it later.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Allowing state loss lets an update after the state is saved go through;
            // executePendingTransactions then runs it now, so fragment views exist when
            // isViewFromObject is asked.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only when the page view is the fragment's current view.
        return ((Fragment) object).getView() == view;
    }
}
