/*
 * Pages through a list of photos, inflating one page per photo with its image, caption,
 * description and a counter such as "3 of 10". Pages are built on demand and added to the pager's
 * container, then removed when the pager discards them. Each page view serves as its own key and
 * is matched by identity. When built with its ViewPager, the adapter also titles only the current
 * page with the same counter text.
 */
package com.garbetra.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.garbetra.lib.api.client.model.Photo;
import com.tasmanianfoodguide.R;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<Photo> mImages;
	private ViewPager mPager;
	
	/**
	 * Only this constructor sets the context, which getPageTitle needs; the list-only constructor
	 * leaves mContext null, so instantiateItem takes the container's context.
	 */
	public GalleryPagerAdapter(ViewPager pager, List<Photo> images) {
		this(images);
		mPager = pager;
		mContext = mPager.getContext();
	}
	
	public GalleryPagerAdapter(List<Photo> images) {
		mImages = images;
	}

	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list yields zero pages, so the pager shows nothing.
		return mImages == null ? 0 : mImages.size();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, because the view is added explicitly below with full-size
		// layout params.
		View v = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_view_page, container, false);

		Photo curr = mImages.get(position);
		
		AQuery aq = new AQuery(v);
		// The two true flags turn on memory and file caching for the photo, and the image view's
		// background is cleared to transparent.
		aq.id(R.id.image).image(curr.getImageUrl(), true, true).backgroundColor(Color.TRANSPARENT);			
		aq.id(R.id.caption).text(curr.getCaption());
		aq.id(R.id.description).text(curr.getDescription());
		// Positions are zero-based, so the first of 10 photos reads "1 of 10", with the localised
		// word in between.
		aq.id(R.id.counter).text((position + 1) + " " + container.getContext().getString(R.string.of) + " " + getCount());
		
		container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return v;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, so removing it undoes that add.
		container.removeView((View) object);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// Only the current page gets a title and every other page gets an empty string. mContext
		// is set whenever mPager is, since the same constructor sets both.
		return (mPager != null && mPager.getCurrentItem() == position) ? ((position + 1) + " " + mContext.getString(R.string.of) + " " + getCount()) : "";
	}
}
