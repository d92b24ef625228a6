/*
 * Lists events month by month, split into date sections. Loading starts from the calendar
 * argument, or the current time. Each loadEvents call requests one month and moves mCal on a
 * month, and loading stops once mCal reaches mCalEnd. onScroll calls loadEvents again when the
 * list is scrolled to its last item and no request is running, so months are fetched on demand.
 * Each result is appended to mEvents, which EventAdapter shares; the whole list is then sorted and
 * the sections rebuilt for SimpleSectionedListAdapter, which wraps that adapter.
 */
package com.garbetra.ui.fragment.event;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.ui.adapter.SimpleSectionedListAdapter;
import com.garbetra.ui.adapter.event.EventAdapter;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.Logger;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventSectionedResultFragment extends ListFragment
        implements RequestListener, AbsListView.OnScrollListener {

    public static final String ARG_CALENDAR = "calendar";

    /**
     * Wraps mEventAdapter and inserts header rows, so its positions count headers as well as
     * events.
     */
    private SimpleSectionedListAdapter mAdapter;

    private EventAdapter mEventAdapter;

    /**
     * Grows with every month loaded and is never cleared here; the same list instance is handed to
     * mEventAdapter.
     */
    private final List<Event> mEvents = Lists.newArrayList();

    private EmptyViewHandle mHandler;

    private ClientRequest mRequest;

    private OnModuleSelectionListener mListener;

    /**
     * Next month to request; advanced by one month right after each request is sent.
     */
    private Calendar mCal;

    /*
     retrieve events up to this date
      */
    private final Calendar mCalEnd;

    /**
     * Formats section headers as short day name, two-digit day, short month name and four-digit
     * year in the default locale; one static instance serves every fragment.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy");

    /**
     * The end bound is fixed when the fragment object is built: twelve months after that moment,
     * at the same day and time.
     */
    public EventSectionedResultFragment() {
        mCalEnd = Calendar.getInstance();
        mCalEnd.add(Calendar.MONTH, 12);
    }

    public static EventSectionedResultFragment newInstance(Calendar cal) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CALENDAR, cal);

        EventSectionedResultFragment f = new EventSectionedResultFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosts that do not implement the listener leave mListener null, and item clicks are then
        // ignored.
        if (activity instanceof OnModuleSelectionListener) {
            mListener = (OnModuleSelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEventAdapter = new EventAdapter(getActivity(), mEvents);
        mAdapter = new SimpleSectionedListAdapter(getActivity(), R.layout.list_event_header_view, mEventAdapter);
        // Without arguments, loading starts from the current date. The argument is copied, as mCal
        // moves on with each month and the caller's calendar must not.
        mCal = getArguments() != null
                ? (Calendar) ((Calendar) getArguments().getSerializable(ARG_CALENDAR)).clone()
                : Calendar.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadEvents uses mHandler, so the handler must exist before the first load below.
        mHandler = new EmptyViewHandle(getListView());
        getListView().setOnScrollListener(this);
        getListView().setBackgroundResource(R.color.app_bg);
        setListAdapter(mAdapter);

        loadEvents();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A pending month request is cancelled when the fragment pauses; onResume sends it again.
        if (mRequest != null) {
            mRequest.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // resume() returning true is taken to mean the request was sent again, so the progress
        // view is shown while it runs.
        if (mRequest != null && mRequest.resume()) {
            mHandler.displayProgressView();
        }
    }

    /**
     * Sends nothing once mCal is at or after mCalEnd, so scrolling past the last month does
     * nothing. Calendar.MONTH counts from zero, hence the + 1. A calendar on day 15 of
     * Calendar.MARCH (value 2) sends day 15, month 3, then moves to day 15 of April for the next
     * call.
     */
    private void loadEvents() {
        if (mCal.compareTo(mCalEnd) == -1) {
            ClientRequest.Builder builder = new ClientRequest.Builder(EventResult.class)
                    .searchBy(SearchBy.CALENDAR_LIST)
                    .day(mCal.get(Calendar.DAY_OF_MONTH))
                    .month((mCal.get(Calendar.MONTH) + 1))
                    .year(mCal.get(Calendar.YEAR));
            mRequest = builder.create();
            mRequest.setRequestListener(this);
            mRequest.asyncGet();
            mHandler.displayProgressView();
            mCal.add(Calendar.MONTH, 1);
            setProgressBarIndeterminateVisibility(true);
        }
    }

    @Override
    public void onSuccess(BaseResult result) {
        setProgressBarIndeterminateVisibility(false);
        mHandler.displayEmptyView();

        List<Event> events = result.getResults();
        if (events != null) {
            mEvents.addAll(events);
        }

        // sort events by date from older to newer
        Collections.sort(mEvents, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                // The whole list is re-sorted on each response, not only the newly added month.
                Date d1 = e1.getStartDate();
                Date d2 = e2.getStartDate();

                return d1.compareTo(d2);
            }
        });

        // generate sections base on event main date
        List<SimpleSectionedListAdapter.Section> sections = Lists.newArrayList();

        // Date instance with previous event date (for compare purpose)
        Calendar calendar = (Calendar) mCal.clone();
        // mCal has already moved a month ahead, so one day before it serves as the starting
        // previousDate. The first event opens a section unless its start date equals that instant
        // exactly.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date previousDate = calendar.getTime();

        for (int i = 0; i < mEvents.size(); i++) {
            Date d = mEvents.get(i).getStartDate();

            // Dates are compared to the millisecond, so a new section starts at each distinct
            // start instant. Section positions are indices into mEvents.
            if (d.compareTo(previousDate) != 0) {
                sections.add(new SimpleSectionedListAdapter.Section(i, sdf.format(d)));
                previousDate = d;
            }
        }
        // Sections for all loaded months are rebuilt and replaced each time, because the sort can
        // move earlier events.
        SimpleSectionedListAdapter.Section[] dummy = new SimpleSectionedListAdapter.Section[sections.size()];
        mAdapter.setSections(sections.toArray(dummy));
    }

    @Override
    public void onFail(Throwable error) {
        setProgressBarIndeterminateVisibility(false);
        mHandler.displayEmptyView();

        Logger.e(error.getMessage(), error);
    }

    @Override
    public void onCancel() {
        setProgressBarIndeterminateVisibility(false);
        mHandler.displayEmptyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position counts header rows, so the item may be a section header, which the
        // instanceof check skips. The listener receives that same list position.
        Object item = mAdapter.getItem(position);
        if (mListener != null && item instanceof Event) {
            mListener.onModuleSelected(position, (Event) item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list also counts as scrolled to the end, as 0 + 0 == 0. The isRunning check
        // stops repeated scroll callbacks from sending a second request while one is pending.
        boolean end = firstVisibleItem + visibleItemCount == totalItemCount;

        if (end) {
            if (mRequest == null || !mRequest.isRunning()) {
                loadEvents();
            }
        }
    }

    /**
     * Does nothing once detached; the host must be an ActionBarActivity, or the cast fails.
     */
    private void setProgressBarIndeterminateVisibility(boolean visible) {
        if (getActivity() != null) {
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(visible);
        }
    }
}
