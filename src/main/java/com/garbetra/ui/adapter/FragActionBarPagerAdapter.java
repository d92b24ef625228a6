package com.garbetra.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Pages of a detail screen, one per action bar tab: selecting a tab shows its page and swiping to a
 * page selects its tab. Each page's fragment is built from its class and arguments when the pager
 * first asks for it.
 */
public class FragActionBarPagerAdapter extends FragmentPagerAdapter
		implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	private final List<Page> mPages = Lists.newArrayList();

	private static class Page {
		final Class<?> fragmentClass;
		final Bundle args;

		Page(Class<?> _fragmentClass, Bundle _args) {
			fragmentClass = _fragmentClass;
			args = _args;
		}
	}

	public FragActionBarPagerAdapter(ActionBarActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mActionBar = activity.getSupportActionBar();
		mViewPager = pager;
		// The adapter makes itself the pager's adapter and its page listener, replacing any page
		// listener set earlier.
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Adds the page first, so that the tab, which the action bar may select as soon as it is added,
	 * finds it.
	 */
	public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle args) {
		mPages.add(new Page(fragmentClass, args));
		// The count is updated before the tab is added, so a setCurrentItem triggered by the tab
		// selection finds the page.
		notifyDataSetChanged();
		tab.setTabListener(this);
		mActionBar.addTab(tab);
	}

	@Override
	public Fragment getItem(int position) {
		Page page = mPages.get(position);
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet.
		// Arguments are therefore applied once per fragment.
		return Fragment.instantiate(mContext, page.fragmentClass.getName(), page.args);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Syncs the pager to the tab.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab calls onTabSelected, which sets the pager to the page it is already
		// on, so the two listeners do not loop.
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
