package com.garbetra.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.location.LocationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implementation of an helper class specific for managing directory items.
 * <p>
 * Defines additional accessor methods to a certain list of directory items.
 * </p>
 * 
 * @param <T> Directory item type
 */
public abstract class ModuleAdapter<T extends Module> extends BaseAdapter {

	/**
	 * Context
	 */
	private final Context mContext;
	
	 /**
	  * List of directory items
	  */
	 private final List<T> mModules;

	 /**
	 * Layout Inflater instance
	 */
	private final LayoutInflater mInflater;

	/**
	 * Receives the context and the list of directory items, and creates a layout inflater
	 * from the context for later use in {@link #getView(int, View, ViewGroup)} 
	 * to get the layout item to be rendered. 
	 * @param context Context
	 * @param modules List of directory items
	 */
	public ModuleAdapter(Context context, List<T> modules) {
		// The list is kept by reference, so changes made through these methods or by the caller
		// are seen by both; callers must call notifyDataSetChanged themselves.
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mModules = modules;
	}
	
	/**
	 * Receives the context and initializes an empty list of directory items, and creates a layout inflater
	 * from the context for later use in {@link #getView(int, View, ViewGroup)} 
	 * to get the layout item to be rendered. 
	 * @param context Context
	 */
	public ModuleAdapter(Context context) {
		this(context, new ArrayList<T>());
	}
	
	/**
	 * Appends the specified item to the end of the list.
	 * @see 	List#add(Object)
	 * @param 	item	Directory Item to add
	 */
	public void add(T item) {
		mModules.add(item);
	}

	/**
	 * Appends all of the items in the specified collection to the end of the list.
	 * @see 	List#addAll(Collection)
	 * @param 	items	The directory item collection containing items to be added
	 */
	public void addAll(Collection<T> items) {
		if (items != null) {
			mModules.addAll(items);
		}
	}

	/**
	 * Remove the item in the specified index.
	 * @see 	List#remove(int)
	 * @param	position	The index at which the element will be removed
	 */
	public void remove(int position) {
		mModules.remove(position);
	}
	
	/**
	 * Remove the specified item.
	 * @see 	List#remove(Object)
	 * @param 	item	The directory item to be removed
	 */
	public void remove(T item) {
		mModules.remove(item);
	}
	
	/**
	 * Remove all items contained in the collection.
	 * @see 	List#removeAll(Collection)
	 * @param 	items	The directory item collection containing items to be removed
	 */
	public void removeAll(Collection<T> items) {
		// Passing null to removeAll follows List.removeAll, unlike addAll, which ignores null.
		mModules.removeAll(items);
	}

	/**
	 * Remove all items in the list.
	 */
	public void clean() {
		mModules.clear();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mModules.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public T getItem(int position) {
		// An out-of-range position yields null instead of throwing.
		T item = null;
		try {
			item = mModules.get(position);
		} catch (IndexOutOfBoundsException e) {
			item = null;
		}
		return item;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Throws a NullPointerException for an out-of-range position because getItem then returns
		// null.
		return getItem(position).getId();
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Get the context used for inflating the item views.
	 * @see 	BaseAdapter 
	 * @see 	#getLayoutInflater()
	 */
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * Get the layout inflater instance used for inflating the item views.
	 * @see 	BaseAdapter 
	 * @see 	#getContext()
	 */
	protected LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	/**
	 * Returns the list of directory items specified in the constructor.
	 */
	public List<T> getItems() {
		return mModules;
	}
	
	/**
	 * Orders the current list of modules by distance in m.<br />
	 * Methodology: <br />
	 * 			- Using Geometric distance
	 * @see LocationUtils#getDistanceFromMeInMeters(Location)
	 * @see Collections#sort(List, Comparator)
	 */
	public void orderByDistance() {
		// Sorts in place by distance from the current location, nearest first; the adapter is not
		// notified.
		if (mModules != null && !mModules.isEmpty()) {
			Collections.sort(mModules, new Comparator<T>() {
				@Override
				public int compare(T lhs, T rhs) {
					MapItem l = (lhs instanceof MapItem) ? (MapItem) lhs : null;
					MapItem r = (rhs instanceof MapItem) ? (MapItem) rhs : null;
					// Pairs where either item is not a MapItem compare as equal and keep their
					// relative order.
					if (l != null && r != null) {
						/**
						 * First rule: items at 0,0 (no location) go last
						 */
						if (l.getLatitude() == 0 && l.getLongitude() == 0) {
							return (r.getLatitude() == 0 && r.getLongitude() == 0) ? 0 : 1;
						} else if (r.getLatitude() == 0 && r.getLongitude() == 0) {
							return -1;
						}
						
						Location ll = new Location("");
						ll.setLatitude(l.getLatitude());
						ll.setLongitude(l.getLongitude());
						double d1 = LocationUtils.getDistanceFromMeInMeters(ll);
						
						Location rl = new Location("");
						rl.setLatitude(r.getLatitude());
						rl.setLongitude(r.getLongitude());
						double d2 = LocationUtils.getDistanceFromMeInMeters(rl);
						
						return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
						
					}
					return 0;
				} 
				
				
			});
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	abstract public View getView(int position, View convertView, ViewGroup parent);
	
}
