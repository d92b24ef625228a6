/*
 * Extends the event adapter so that each call to notifyDataSetChanged first sorts the backing item
 * list by start date, earliest first with undated events last, and only then lets the base adapter
 * redraw.
 */
package com.garbetra.ui.adapter.event;

import android.content.Context;
import android.widget.SectionIndexer;

import com.garbetra.lib.api.client.model.Event;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventSectionAdapter extends EventAdapter implements SectionIndexer {

    /**
     * Pattern for a full weekday name, full month name, two-digit day and four-digit year,
     * formatted in the device's default locale.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("EEEE, MMMM dd, yyyy");

    /**
     * Starts as an empty array, so getSections returns an empty array rather than null.
     */
    private String[] mSections = new String[0];

    public EventSectionAdapter(Context context) {
        super(context);
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorts the list returned by getItems in place, so the rows drawn after the notify below
        // follow the new order.
        Collections.sort(getItems(), new Comparator<Event>() {
            @Override
            public int compare(Event event, Event event2) {
                Date startDate1 = event.getStartDate();
                Date startDate2 = event2.getStartDate();

                // Events without a start date go after dated ones; two undated events compare equal
                // and keep their relative order.
                if (startDate1 != null && startDate2 != null) {
                    return startDate1.compareTo(startDate2);
                }

                // Example: an undated first event against a dated second gives 1 - 0 = 1, placing
                // the undated one after; the reverse case gives 0 - 1 = -1.
                return (startDate1 == null ? 1 : 0) - (startDate2 == null ? 1 : 0);
            }
        });

        super.notifyDataSetChanged();
    }

    private void calculateSections() {
        Map<String, List<Event>> resultMap = Maps.newLinkedHashMap();

        for (Event e : getItems()) {
            String k = fmt.format(e.getStartDate());
            List<Event> events = resultMap.get(k);

            if (events == null) {
                events = Lists.newArrayList();
            }

            events.add(e);
            resultMap.put(k, events);
        }

    }
}
