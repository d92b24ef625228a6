package com.garbetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * Adapter with the logic responsible for dealing with categories, an optional custom view and module items.
 * 
 */
public abstract class HomeModuleAdapter<T extends Module> extends BaseAdapter {
	
	/**
	 * Item Type ID for Category
	 */
	private static final int TYPE_CATEGORY = 0;
	
	/**
	 * Item Type ID for Items in general
	 */
	private static final int TYPE_MODULE = TYPE_CATEGORY + 1;

	/**
	 * Item Type ID for the custom view
	 */
	private static final int TYPE_CUSTOM = TYPE_MODULE + 1;

	/**
	 * Custom view shown between the categories and the module items
	 */
	private View mCustomView;

	/**
	 * Rows are laid out as categories first, then the optional custom view, then the module items.
	 */
	final private Context mContext;
	final private List<Category> mCategories;
	final private List<T> mItems;
	final private LayoutInflater mInflater;
	
	public HomeModuleAdapter(Context context, List<Category> categories, List<T> items) {
		mContext = context;
		mCategories = categories;
		mItems = items;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Set whatever {@link View} you want to show in the list.<br />
	 * See method {@link #getItemViewType(int)} for details how to use this view.
	 * @param v The custom view you want to embed in the home screen.
	 */
	public void setCustomView(View v) {
		mCustomView = v;
	}
	
	/**
	 * @return The merged data from {@link #mCategories}, the custom view and {@link #mItems}
	 */
	public List<Object> getData() {
		// The list is rebuilt on every call, so count, item and type lookups always reflect the
		// current custom view; a null category or item list contributes nothing.
		List<Object> data = Lists.newArrayList();
		if (mCategories != null) {
			data.addAll(mCategories);
		}
		if (mCustomView != null) {
			data.add(mCustomView);
		}
		if (mItems != null) {
			data.addAll(mItems);
		}
		return data;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return getData().size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getData().get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		long id = 0;
		if (item != null) {
			// Only categories and listings produce an id; the custom view and other module types
			// report 0.
			if (item instanceof Category) {
				id = ((Category) item).getId();
			} else if (item instanceof Listing){
				id = ((Module) item).getId();
			}
		}
		return id;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// One type each for categories, module items and the custom view, whether or not a
		// custom view is set yet.
		return TYPE_CUSTOM + 1;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		
		View v = null;
		
		/**
		 * Here make sure your custom view is reused between calls.
		 */
		if (mCustomView != null && mCustomView.equals(item)) {
			v = mCustomView;
		/**
		 * Just check if you have to inflate a {@link Category} view
		 */
		} else if (item instanceof Category) {
			v = getCategoryView(position, convertView, parent, (Category) item);
		/**
		 * Generic Module item
		 */
		} else {
			v = getModuleView(position, convertView, parent, (T) item);
		}
		
		return v;
	} 
	
	/**
	 * Deal with module items.
	 * @see {@link #getItem(int)} to retrieve the item based in the position<br />
	 * <b>Important: </b> Make sure to reuse the convertView received as parameter.
	 * @param position The position of the item in a list of data
	 * @param convertView The view to be reused
	 * @param parent Parent of the view
	 * @return The view to be displayed
	 * @param item The item to be rendered
	 */
	public abstract View getModuleView(int position, View convertView, ViewGroup parent, T item);

	/**
	 * Deal with category items.
	 * @see {@link #getItem(int)} to retrieve the item based in the position
	 * @param position The position of the item in a list of data
	 * @param convertView The view to be reused
	 * @param parent Parent of the view
	 * @param cat The category item to be rendered
	 * @return The view to be displayed
	 */
	public View getCategoryView(int position, View convertView, ViewGroup parent, Category cat) {
		TextView v;
		
		// A recycled view is reused only if it is a TextView; anything else is replaced by a
		// freshly inflated category row.
		if (convertView != null && convertView instanceof TextView) {
			v = (TextView) convertView;
		} else {		
			v = (TextView) mInflater.inflate(R.layout.list_category_item_view, parent, false);
		}

		// The first five positions show a name with its count; any category at position five or
		// later shows the "more categories" label instead.
		if (position < 5) {
			v.setText(cat.getName() + " (" + cat.getActiveItems() + ")");
		} else {
			v.setText(R.string.more_categories);
		}
		
		return v;
	}
	
	/**
	 * Useful method to create new Views using the same {@link LayoutInflater} as the other views.
	 * @return The instance of {@link LayoutInflater} already initialized.
	 */
	public LayoutInflater getLayoutInflater() {
		return mInflater;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		
		// The merged data never contains null unless a source list holds one, and then an error is
		// thrown.
		if (item == null) {
			throw new UnknownError("Unknown type at " + position);
		} else {
			// The custom view has its own type, so getModuleView is never handed a convertView
			// that came from it.
			return (item instanceof Category) ? TYPE_CATEGORY : item.equals(mCustomView) ? TYPE_CUSTOM : TYPE_MODULE;
		}
	}
}
