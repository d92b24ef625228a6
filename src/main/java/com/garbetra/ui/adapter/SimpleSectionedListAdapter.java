package com.garbetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the rows of a base adapter with a header row (a TextView layout) before each section.
 * <p>
 * A section starts at a position of the base adapter; header rows are counted in the positions
 * this adapter reports, and {@link #getItem(int)} returns the {@link Section} for a header row.
 * </p>
 */
public class SimpleSectionedListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final int mSectionResourceId;
	private final ListAdapter mBaseAdapter;

	/**
	 * Sections ordered by their first position, each with its position in this adapter.
	 */
	private Section[] mSections = new Section[0];

	public static class Section {
		int firstPosition;
		int sectionedPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	public SimpleSectionedListAdapter(Context context, int sectionResourceId, ListAdapter baseAdapter) {
		mInflater = LayoutInflater.from(context);
		mSectionResourceId = sectionResourceId;
		mBaseAdapter = baseAdapter;
	}

	public void setSections(Section... sections) {
		// The array is cloned so the sort does not reorder the caller's array.
		mSections = sections.clone();
		Arrays.sort(mSections, new Comparator<Section>() {
			@Override
			public int compare(Section s1, Section s2) {
				// Subtraction is fine here because positions are non-negative.
				return s1.firstPosition - s2.firstPosition;
			}
		});

		// each header before a section moves the rows after it one place down
		for (int i = 0; i < mSections.length; i++) {
			// For example, sections at base positions 0 and 3 get headers at 0 and 4, and base row
			// 3 shows at 5.
			mSections[i].sectionedPosition = mSections[i].firstPosition + i;
		}

		notifyDataSetChanged();
	}

	/**
	 * The header at this position, or null for a row of the base adapter.
	 */
	private Section sectionAt(int position) {
		for (Section s : mSections) {
			if (s.sectionedPosition == position) {
				return s;
			}
		}
		return null;
	}

	/**
	 * The base adapter's position of a row of this adapter.
	 */
	private int toBasePosition(int position) {
		// Counts the headers at or before this position. With headers at 0 and 4, position 5 gives
		// an offset of 2, which is base row 3. Only meaningful for rows that are not headers.
		int offset = 0;
		for (Section s : mSections) {
			if (s.sectionedPosition > position) {
				break;
			}
			offset++;
		}
		return position - offset;
	}

	@Override
	public int getCount() {
		// Each section adds one header row.
		return mBaseAdapter.getCount() + mSections.length;
	}

	@Override
	public Object getItem(int position) {
		Section s = sectionAt(position);
		return s != null ? s : mBaseAdapter.getItem(toBasePosition(position));
	}

	@Override
	public long getItemId(int position) {
		Section s = sectionAt(position);
		// Header ids are counted down from Integer.MAX_VALUE, the top of the int range, away from
		// small base ids.
		return s != null ? Integer.MAX_VALUE - s.sectionedPosition : mBaseAdapter.getItemId(toBasePosition(position));
	}

	@Override
	public int getViewTypeCount() {
		// One extra view type for headers.
		return mBaseAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// headers take the type after the base adapter's own
		return sectionAt(position) != null ? mBaseAdapter.getViewTypeCount() : mBaseAdapter.getItemViewType(toBasePosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers are disabled, so not every row is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return sectionAt(position) == null && mBaseAdapter.isEnabled(toBasePosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Section s = sectionAt(position);
		if (s == null) {
			return mBaseAdapter.getView(toBasePosition(position), convertView, parent);
		}

		// A recycled view here is always a header, because headers have their own view type.
		TextView header = (TextView) (convertView != null ? convertView : mInflater.inflate(mSectionResourceId, parent, false));
		header.setText(s.title);
		return header;
	}
}
