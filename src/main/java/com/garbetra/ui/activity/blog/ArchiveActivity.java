/*
 * Fetches the blog archive, a year-to-month-to-post-count map, and shows it as an expandable list.
 * Years are the groups and months are the children. Tapping a month opens BlogResultActivity with
 * year and month extras. The click handler works out the year and month by position from the kept
 * archive, so it depends on the map iterating in the same order as when the list data was built.
 */
package com.garbetra.ui.activity.blog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Archive;
import com.garbetra.lib.api.client.model.ArchiveResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.util.StringUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.tasmanianfoodguide.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity to display blog archive list
 * 
 */
public class ArchiveActivity extends BaseActivity
	implements RequestListener<ArchiveResult>, ExpandableListView.OnChildClickListener {
	
	/**
	 * Kept after loading so onChildClick can map list positions back to year and month.
	 */
	private Archive mArchive;
	private ExpandableListView mListView;
	private ExpandableListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setTitle(R.string.archive);		
		setupFinishOnUp();

		mListView = new ExpandableListView(this);
		// A transparent drawable hides the expand/collapse indicator on year rows.
		mListView.setGroupIndicator(new ColorDrawable(Color.TRANSPARENT));
		setContentView(mListView);
		
		ClientRequest request = new ClientRequest.Builder(ArchiveResult.class)
				.create();
		request.setRequestListener(this);
		request.asyncGet();		
	}

	@Override
	public void onSuccess(ArchiveResult result) {
		if (result.isSuccess()) {
			// Only the first archive in the result is used.
			mArchive = result.getResults().get(0);
					
			List<LinkedHashMap<String, String>> groupData = Lists.newArrayList();
			List<List<? extends LinkedHashMap<String,?>>> childData = Lists.newArrayList();			
			
			for (Map.Entry<Integer, LinkedHashMap<Integer, Integer>> entry 
					: mArchive.getMonths().entrySet()) {
				
				// Add year to group data
				LinkedHashMap<String,String> group = Maps.newLinkedHashMap();				
				// The year is stored as text under "year", the key bound to text1 in the group
				// layout.
				group.put("year", entry.getKey() + "");
				groupData.add(group);								
				
				// Add months to child data
				List<LinkedHashMap<String,Object>> months = Lists.newArrayList();
				for (Map.Entry<Integer, Integer> entryChild : entry.getValue().entrySet()) {					
					LinkedHashMap<String,Object> child = Maps.newLinkedHashMap();
					
					Integer m = entryChild.getKey();
					child.put("month", m);
					// The label is the month name followed by its post count, e.g. a count of 12
					// gives "Name (12)". Only "monthLabel" is bound by the adapter; "month" and
					// "count" are not displayed.
					child.put("monthLabel", String.format("%1$s (%2$d)", StringUtil.getMonthName(m), entryChild.getValue()));
					child.put("count", Integer.toString(entryChild.getValue()));
					
					months.add(child);
				}
				childData.add(months);
			}	

			// Setup our new adapter
			mAdapter = new SimpleExpandableListAdapter(
					this,
					groupData, 
					R.layout.list_archive_group_view, 
					new String[] { "year" }, 
					new int[] { android.R.id.text1 },
					childData,
					R.layout.list_archive_item_view,
					new String[] { "monthLabel" },
					new int[] { android.R.id.text1 });
			
			mListView.setAdapter(mAdapter);	
			mListView.setDrawSelectorOnTop(true);
			mListView.setOnChildClickListener(this);
		}
	}

	/**
	 * Failures are ignored, so the list simply stays empty.
	 */
	@Override
	public void onFail(Throwable throwable) { }

	@Override
	public void onCancel() { }

	@Override
	public boolean onChildClick(ExpandableListView listView, View view,
			int groupPosition, int childPosition, long id) {
		
		// The key set is copied into a list and indexed by groupPosition. This matches the group
		// built in onSuccess only while iteration order is unchanged.
		Set<Integer> years = mArchive.getMonths().keySet();
		int year = Lists.newArrayList(years).get(groupPosition);
		
		Set<Integer> months = mArchive.getMonths().get(year).keySet();
		// The same positional lookup selects the month within that year's inner LinkedHashMap.
		int month = Lists.newArrayList(months).get(childPosition);
		
		Intent intent = new Intent(this, BlogResultActivity.class);
		intent.putExtra("extra:year", year);
		intent.putExtra("extra:month", month);
		startActivity(intent);
		
		// Returning false leaves the click unconsumed.
		return false;
	}
}
