/*
 * Shows event search results in a GenericResultFragment, built from one of three argument sets
 * stored by the factories: a category, a keyword with an optional location, or a ready list under
 * ARG_EVENT_ARRAY. The getters read those arguments back. buildRequest turns them into a
 * ClientRequest for EventResult and a subtitle naming the criteria. When a list was passed in, no
 * request is built. The action bar search item opens a SearchFragment for events on top of these
 * results.
 */
package com.garbetra.ui.fragment.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.event.EventAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.List;

public class EventResultFragment extends GenericResultFragment<Event> {

    public static final String ARG_CATEGORY = "arg:category";

    public static final String ARG_KEYWORD = "arg:keyword";

    public static final String ARG_LOCATION = "arg:location";

    public static final String ARG_EVENT_ARRAY = "arg:listing:array";

    /**
     * Arguments live in the Bundle rather than in fields, so a fragment recreated by the framework
     * gets the same search back.
     */
    public static EventResultFragment newInstance(Category category) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, category);

        EventResultFragment fragment = new EventResultFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static EventResultFragment newInstance(String keyword, String location) {
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        args.putString(ARG_LOCATION, location);

        EventResultFragment fragment = new EventResultFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static EventResultFragment newInstance(ArrayList<Listing> module) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_EVENT_ARRAY, module);

        EventResultFragment fragment = new EventResultFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Each getter returns null when no arguments were set or the key is absent, and buildRequest
     * treats that as the criterion not being used.
     */
    public Category getCategory() {
        return getArguments() != null ? (Category) getArguments().getParcelable(ARG_CATEGORY) : null;
    }

    public String getKeyword() {
        return getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
    }

    public String getLocation() {
        return getArguments() != null ? getArguments().getString(ARG_LOCATION) : null;
    }

    public ArrayList<Event> getEvents() {
        return getArguments() != null ? getArguments().<Event>getParcelableArrayList(ARG_EVENT_ARRAY) : null;
    }

    /**
     * Returns null when an event list was passed in. Otherwise it returns a request carrying every
     * criterion that is present, applied in the order category, keyword, location. With both
     * keyword and location, the builder therefore gets KEYWORD and then KEYWORD_WHERE as search
     * modes. Empty keyword or location strings count as absent.
     */
    @Override
    protected ClientRequest buildRequest() {
        ClientRequest.Builder builder = new ClientRequest.Builder(EventResult.class);
        ClientRequest request = null;

        if (getEvents() != null) {
            // don't create request
        } else { // retrieve search by
            final List<CharSequence> subtitles = Lists.newArrayList();
            if (getCategory() != null) {
                builder.searchBy(SearchBy.CATEGORY)
                        .categoryId(getCategory().getId());

                subtitles.add(getCategory().getName());
            }
            if (!TextUtils.isEmpty(getKeyword())) {
                builder.searchBy(SearchBy.KEYWORD)
                        .keyword(getKeyword());

                subtitles.add(getKeyword());
            }
            if (!TextUtils.isEmpty(getLocation())) {
                builder.searchBy(SearchBy.KEYWORD_WHERE)
                        .where(getLocation());

                subtitles.add(getLocation());
            }
            // The localized R.string.in word goes between criteria: keyword "cafe" and location
            // "harbour" give "cafe <in> harbour". With no criteria the list is empty and the
            // subtitle is an empty string.
            setSubtitle(TextUtils.join(" " + getString(R.string.in) + " ", subtitles));

            request = builder.create();
        }

        return request;
    }

    @Override
    protected ModuleAdapter<Event> getAdapter() {
        return new EventAdapter(getActivity());
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, Event module) {
        // do nothing
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.event_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_search: {
                SearchFragment fragment = SearchFragment.newInstance(Event.class);
                // The search screen is added over the results rather than replacing them, and the
                // back stack entry lets Back remove it and show these results again.
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();

                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three kinds of search share this title; only the subtitle set in buildRequest
        // differs.
        setTitle(getString(R.string.search_results));
    }
}
