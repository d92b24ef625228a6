/*
 * Shows the events home list, with a "near me" header row, the top categories and the featured
 * events. onCreate starts two async requests, one for categories and one for featured events, with
 * this fragment as the listener for both. onSuccess stores each result, and displayData fills the
 * two lists the adapter reads only once both results are present. onPause cancels both requests
 * and onResume sends again whichever has no result yet. A click past the header is mapped to an
 * adapter item and passed to the hosting activity's listeners, and a click on the header opens the
 * nearby screen.
 */
package com.garbetra.ui.fragment.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventCategoryResult;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.ui.activity.NearbyActivity;
import com.garbetra.ui.activity.event.EventCalendarActivity;
import com.garbetra.ui.adapter.event.EventHomeAdapter;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.garbetra.util.EmptyViewHandle;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

public class EventHomeFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener {
    /**
     * Set in onAttach only when the activity implements the interface; while null, event clicks do
     * nothing.
     */
    private OnModuleSelectionListener mModuleListener;
    /**
     * Same rule for category clicks: they are ignored unless the activity implements this
     * listener.
     */
    private GenericCategoryFragment.OnCategorySelectionListener mCategoryListener;
    private ClientRequest mCategoryRequest;
    private ClientRequest mEventRequest;
    /**
     * These two lists are given to the adapter in onCreate and filled in place by displayData, so
     * the adapter always reads these same instances.
     */
    private final List<Category> mCategories = Lists.newArrayList();
    private final List<Event> mEvents = Lists.newArrayList();
    private EventHomeAdapter mAdapter;
    private ListView mListView;
    private EmptyViewHandle mEmptyViewHandle;
    /**
     * Non-null once its request has succeeded; displayData waits for both, and onResume uses null
     * to decide which request to send again.
     */
    private EventCategoryResult mCategoryResult;
    private EventResult mEventResult;
    /**
     * Set when onPause cancels the requests, so onResume sends again those whose result has not
     * arrived.
     */
    private boolean mRequestsCancelled;
    /**
     * The category request asks for one more than this count; in onItemClick, a category past this
     * count is rewritten before it is passed on.
     */
    private static final int NUM_CATEGORIES = 5;
    private static final int NUM_EVENTS = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnModuleSelectionListener)
            mModuleListener = (OnModuleSelectionListener) activity;

        if (activity instanceof GenericCategoryFragment.OnCategorySelectionListener)
            mCategoryListener = (GenericCategoryFragment.OnCategorySelectionListener) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view hit, then clears the screen name so later hits are not tagged with
        // it.
        Tracker t = App.getGaTracker();
        t.setScreenName("[Android][Event] Home");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setScreenName(null);
    }

    /**
     * Creates the adapter and starts the category and featured event requests
     *
     * @param savedInstanceState {@link android.os.Bundle}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built over the still-empty lists; displayData later fills them and
        // notifies it.
        mAdapter = new EventHomeAdapter(getActivity(), mCategories, mEvents);

        // Categories are ordered by "active_items" and limited to NUM_CATEGORIES + 1, which is 6.
        mCategoryRequest = new ClientRequest.Builder(EventCategoryResult.class)
                .orderBy("active_items").limit(NUM_CATEGORIES + 1).create();
        mCategoryRequest.setRequestListener(this);
        mCategoryRequest.asyncGet();

        mEventRequest = new ClientRequest.Builder(EventResult.class)
                .featured(true).limit(NUM_EVENTS).create();
        mEventRequest.setRequestListener(this);
        mEventRequest.asyncGet();
    }

    /**
     * Method called when fragment was paused
     */
    @Override
    public void onPause() {
        // Requests run from onCreate; onCancel then shows the empty view until onResume sends
        // again those whose result has not arrived.
        mCategoryRequest.cancel();
        // Both requests are cancelled together, and the flag below records this for onResume.
        mEventRequest.cancel();
        mRequestsCancelled = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests are sent again only after a cancellation in onPause; a result that already
        // arrived is not fetched again.
        if (mRequestsCancelled) {
            mRequestsCancelled = false;
            if (mCategoryResult == null)
                mCategoryRequest.asyncGet();
            if (mEventResult == null)
                mEventRequest.asyncGet();
        }
    }

    /**
     * Method called when creating a {@link android.view.View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list_view, container, false);

        // onCreateView reads the requests created in onCreate, so onCreate must have run first.
        mListView = (ListView) rootView.findViewById(R.id.listView);
        View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
        ((ImageView) emptyView.findViewById(R.id.image)).setImageResource(R.drawable.ic_calendar_off);

        // The empty view carries the calendar-off icon and is shown through EmptyViewHandle in
        // place of the list.
        mEmptyViewHandle = new EmptyViewHandle(mListView, emptyView);
        mEmptyViewHandle.setProgressView(rootView.findViewById(R.id.progressBar));

        // The progress view is shown only while at least one request is still running, for example
        // when the view is recreated mid-load.
        if (mCategoryRequest.isRunning() || mEventRequest.isRunning())
            mEmptyViewHandle.displayProgressView();

        // The header is added before setAdapter, which ListView on older platform versions
        // requires.
        View header = inflater.inflate(R.layout.featured_header_item_view, mListView, false);
        ((TextView) header.findViewById(android.R.id.text1)).setText(R.string.find_events_near_me);
        // Passing true makes the header selectable, so a tap on it reaches onItemClick with
        // position 0.
        mListView.addHeaderView(header, null, true);

        mListView.setAdapter(mAdapter);
        mListView.setDrawSelectorOnTop(true);
        mListView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Method called when fragment view already created
     *
     * @param savedInstanceState {@link android.os.Bundle}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.event_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                SearchFragment fragment = SearchFragment.newInstance(Event.class);
                // Search is added over R.id.container and put on the back stack, so Back removes
                // it.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment).addToBackStack(null)
                        .commit();
                break;
            case R.id.action_show_calendar:
                Intent intent = new Intent(getActivity(), EventCalendarActivity.class);
                startActivity(intent);
                break;
            default:
                // Items not handled here go to the default handler, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Method responsible to display all data about Home Event. After populate {@link com.garbetra.ui.fragment.event.EventHomeFragment#mCategories} and {@link com.garbetra.ui.fragment.event.EventHomeFragment#mEvents} notify
     * {@link com.garbetra.ui.adapter.event.EventHomeAdapter}
     */
    private void displayData() {
        // Returns until the fragment is attached and both results are in, so whichever success
        // arrives second does the fill.
        if (getActivity() == null || mCategoryResult == null || mEventResult == null)
            return;

        // A null category list in the result leaves mCategories empty.
        if (mCategoryResult.getResults() != null)
            mCategories.addAll(mCategoryResult.getResults());

        // The label view is given to the adapter only when there is at least one featured event.
        if (mEventResult.getResults() != null && !mEventResult.getResults().isEmpty()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_event_header_label_view, null);
            mAdapter.setCustomView(view);
            mEvents.addAll(mEventResult.getResults());
        }

        // After the lists change, the adapter is notified and the same displayEmptyView call as in
        // onFail and onCancel is made.
        mAdapter.notifyDataSetChanged();
        mEmptyViewHandle.displayEmptyView();
    }

    /**
     * Method success request {@link com.garbetra.lib.api.client.ClientRequest}
     *
     * @param result {@link com.garbetra.lib.api.client.model.BaseResult}
     */
    @Override
    public void onSuccess(BaseResult result) {
        // A null result is ignored. One listener serves both requests, so each result is told
        // apart by its type.
        if (result != null) {
            if (result instanceof EventCategoryResult) {
                mCategoryResult = (EventCategoryResult) result;
            } else if (result instanceof EventResult) {
                mEventResult = (EventResult) result;
            }

            displayData();
        }
    }

    /**
     * Method fail request {@link com.garbetra.lib.api.client.ClientRequest}
     *
     * @param throwable {@link Throwable}
     */
    @Override
    public void onFail(Throwable throwable) {
        // A failed request leaves its result null, so displayData keeps waiting; only a later
        // pause and resume sends that request again.
        throwable.printStackTrace();
        mEmptyViewHandle.displayEmptyView();
    }

    @Override
    public void onCancel() {
       mEmptyViewHandle.displayEmptyView();
    }

    /**
     * Method action when user clicks on item of list
     *
     * @param adapterView {@link android.widget.AdapterView} from where originated click<br>
     * @param view        {@link android.view.View} that was clicked<br>
     * @param position    {@link Integer}  of the view where was clicked<br>
     * @param id          {@link Long} identification of list element<br>
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // ListView positions count the header rows, so they are subtracted to index the adapter.
        // With one header, tapping row 3 gives adapter item 2, and tapping the header gives -1.
        int headerCount = mListView.getHeaderViewsCount();
        position = headerCount > 0 ? position - headerCount : position;

        if (position > -1) {
            Object itemSelected = mAdapter.getItem(position);
            // An event goes to the module listener with its adapter position.
            if (itemSelected instanceof Event && mModuleListener != null) {
                mModuleListener.onModuleSelected(position, (Event) itemSelected);
            } else if (itemSelected instanceof Category && mCategoryListener != null) {
                Category category = (Category) itemSelected;
                // The sixth category fetched has index 5, and 5 + 1 > 5, so before it is passed on
                // its id is set to 0 and its total subs to Integer.MAX_VALUE. This changes the
                // Category object held in mCategories.
                int index = mCategories.indexOf(category);
                if (index + 1 > NUM_CATEGORIES) {
                    category.setId(0L);
                    category.setTotalSubs(Integer.MAX_VALUE);
                }


                // The position passed on is the adapter position, with the header already removed.
                mCategoryListener.onCategorySelected(position, category, Resource.EVENT_CATEGORY);
            }
        } else {
            // A negative position means the header was tapped; this opens the nearby screen for
            // the Event module.
            Intent intent = new Intent(getActivity(), NearbyActivity.class);
            intent.putExtra("title", getString(R.string.events_nearby));
            intent.putExtra("module", Event.class);
            startActivity(intent);
        }
    }
}
