/*
 * Shows one month as a flat GridView of strings: the seven weekday names in the locale's week
 * order, blank cells up to the month's first weekday, then the day numbers. mMonth holds the first
 * day of the shown month. The previous and next buttons shift it by one month and rebuild the
 * grid. mFirstDayPosition is shared by the adapter and onItemClick so that only day cells react,
 * and so a grid position can be turned back into a day number. Taps are reported only when the
 * host activity implements OnDateChangeListener.
 */
package com.garbetra.ui.fragment.event;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tasmanianfoodguide.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar: a grid of the month's days under the weekday names, with buttons to the
 * previous and next month. A tapped day is reported to the host's {@link OnDateChangeListener}.
 */
public class EventCalendarFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnDateChangeListener {
        /**
         * @param month zero-based, as {@link Calendar#MONTH}
         */
        void onDateClicked(int day, int month, int year);
    }

    private static final int DAYS_IN_WEEK = 7;

    /**
     * Uses the default locale: the full month name followed by the four-digit year.
     */
    private final SimpleDateFormat mTitleFormat = new SimpleDateFormat("MMMM yyyy");

    private OnDateChangeListener mListener;

    /**
     * First day of the month shown.
     */
    private final Calendar mMonth = Calendar.getInstance();

    /**
     * Grid position of the month's first day: the weekday names and the blank cells before it.
     */
    private int mFirstDayPosition;

    private TextView mTitle;

    private GridView mGrid;

    public static EventCalendarFragment newInstance() {
        return new EventCalendarFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host leaves mListener null, and taps on days then do nothing.
        if (activity instanceof OnDateChangeListener) {
            mListener = (OnDateChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pinning the day to 1 keeps MONTH arithmetic from clamping, as a 31st moved into February
        // would. It also makes DAY_OF_WEEK in showMonth give the weekday the month starts on.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_calendar, container, false);

        mTitle = (TextView) rootView.findViewById(R.id.title);
        mGrid = (GridView) rootView.findViewById(R.id.calendarGrid);
        mGrid.setOnItemClickListener(this);

        rootView.findViewById(R.id.previousMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        rootView.findViewById(R.id.nextMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });

        // A move of zero draws the current mMonth without shifting it, so a recreated view keeps
        // showing the month last displayed.
        showMonth(0);

        return rootView;
    }

    /**
     * move is a month offset (-1, 0 or 1 here), applied before the title and cells are rebuilt.
     */
    private void showMonth(int move) {
        mMonth.add(Calendar.MONTH, move);
        mTitle.setText(mTitleFormat.format(mMonth.getTime()));

        List<String> cells = new ArrayList<String>();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int firstDayOfWeek = mMonth.getFirstDayOfWeek();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Calendar.SUNDAY is 1, so the names run from index 1 to 7
            cells.add(weekdays[(firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1]);
        }

        // Counts the weekdays between the week's start and the month's first day. Adding seven
        // keeps the result non-negative. A month starting Sunday (1) in a Monday-first week gives
        // (1-2+7)%7 = 6 blanks, and one starting Wednesday (4) gives 2.
        int blanks = (mMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        for (int i = 0; i < blanks; i++) {
            cells.add("");
        }
        // This always equals 7 plus blanks, so it is the grid index of day 1.
        mFirstDayPosition = cells.size();

        // Gives 28 to 31 days, taking the month and, for February, the year into account.
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            cells.add(String.valueOf(day));
        }

        mGrid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_calendar_day_view, cells) {
            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the grid consult isEnabled for each position instead of
                // treating every cell as clickable.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return position >= mFirstDayPosition;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // weekday names and blanks show in the disabled colour
                v.setEnabled(isEnabled(position));
                return v;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If mFirstDayPosition is 9, position 9 reports day 1 and position 38 reports day 30. The
        // month is zero-based, as read from Calendar.
        if (mListener != null && position >= mFirstDayPosition) {
            mListener.onDateClicked(position - mFirstDayPosition + 1, mMonth.get(Calendar.MONTH), mMonth.get(Calendar.YEAR));
        }
    }
}
