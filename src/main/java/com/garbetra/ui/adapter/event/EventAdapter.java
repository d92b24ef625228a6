/*
 * Builds Event rows from the ModuleAdapter's item list. The first use of a row inflates the event
 * item layout and stores its image, title, place, time and distance views in an EventBind.Holder
 * tag. Each call then hands that holder and the event at the position to EventBind.bind. The two
 * constructors differ only in whether the list comes from the caller.
 */
package com.garbetra.ui.adapter.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Event;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.fragment.event.EventBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * The <b>EventAdapter</b> is the responsible for display the list of
 * {@link com.garbetra.lib.api.client.model.Event} at the view.
 *
 */
public class EventAdapter extends ModuleAdapter<Event> {

    public EventAdapter(Context context) {
        super(context);
    }

    public EventAdapter(Context context, List<Event> objects) {
        // The list is kept by reference: its owner adds to it and the rows follow.
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = getLayoutInflater().inflate(R.layout.list_event_item_view, parent, false);

            EventBind.Holder holder = new EventBind.Holder();

            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.locationName = (TextView) v.findViewById(R.id.locationName);
            holder.when = (TextView) v.findViewById(R.id.when);
            // The holder field is the custom DistanceTextView, so the layout's distance view must
            // be that type, or this cast throws.
            holder.distance = (DistanceTextView) v.findViewById(R.id.distance);

            v.setTag(holder);
        }

        // Recycled rows already hold the tag set when they were first inflated.
        EventBind.Holder holder = (EventBind.Holder) v.getTag();
        EventBind.bind(holder, getItem(position));

        return v;
    }
}
