package com.garbetra.ui.adapter.classified;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.ui.adapter.HomeModuleAdapter;
import com.garbetra.ui.fragment.classified.ClassifiedBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * The <b>ClassifiedHomeAdapter</b> is the responsible for display the list of
 * {@link com.garbetra.lib.api.client.model.Classified} at the view.
 *
 */
public class ClassifiedHomeAdapter extends HomeModuleAdapter<Classified> {

    public ClassifiedHomeAdapter(Context context, List<Category> categories, List<Classified> classifieds) {
        super(context, categories, classifieds);
    }

    @Override
    public View getModuleView(int position, View cv, ViewGroup parent, Classified item) {
        View v = cv;

        // A recycled TextView (the custom label view) is never reused as a classified row, because
        // it lacks the classified layout and holder tag.
        if (v == null || v instanceof TextView) {
            // The row is inflated detached from the parent; the list attaches the returned view.
            v = getLayoutInflater().inflate(R.layout.list_classified_item_view, parent, false);

            ClassifiedBind.Holder h = new ClassifiedBind.Holder();

            h.image = (ImageView) v.findViewById(R.id.image);
            h.title = (TextView) v.findViewById(R.id.title);
            h.currency = (TextView) v.findViewById(R.id.currency);
            h.price = (TextView) v.findViewById(R.id.price);
            h.locationInformation = (TextView) v.findViewById(R.id.locationInformation);
            h.distance = (DistanceTextView) v.findViewById(R.id.distance);

            // The holder is stored on the row so recycled rows skip the view lookups.
            v.setTag(h);
        }

        ClassifiedBind.Holder h = (ClassifiedBind.Holder) v.getTag();
        // The item is fetched by position rather than taken from the item argument, so both must
        // agree for the right classified to show.
        ClassifiedBind.bind(h, (Classified) getItem(position));

        return v;
    }
}
