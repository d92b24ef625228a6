/*
 * Supplies event rows for a home-style adapter built from categories and events. getModuleView
 * receives the event already picked for the position, builds or reuses a row with an
 * EventBind.Holder as its tag, and lets EventBind.bind fill the image, title, location name and
 * time views.
 */
package com.garbetra.ui.adapter.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.ui.adapter.HomeModuleAdapter;
import com.garbetra.ui.fragment.event.EventBind;
import com.tasmanianfoodguide.R;

import java.util.List;

public class EventHomeAdapter extends HomeModuleAdapter<Event> {

    public EventHomeAdapter(Context context, List<Category> categories, List<Event> events) {
        super(context, categories, events);
    }

    @Override
    public View getModuleView(int position, View cv, ViewGroup parent, Event event) {
        View v = cv;

        // A recycled TextView is not taken as an event row and is replaced by a freshly inflated
        // one, so the holder cast below is not applied to a view lacking this tag.
        if (v == null || v instanceof TextView) {
            v = getLayoutInflater().inflate(R.layout.list_event_item_view, parent, false);

            EventBind.Holder holder = new EventBind.Holder();

            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.locationName = (TextView) v.findViewById(R.id.locationName);
            holder.when = (TextView) v.findViewById(R.id.when);

            v.setTag(holder);
        }

        EventBind.Holder holder = (EventBind.Holder) v.getTag();
        EventBind.bind(holder, event);

        return v;
    }
}
