/*
 * Builds one list row per Classified for a plain list. getView inflates the classified item layout
 * only when the list offers no recycled view, and looks up its child views once into a
 * ClassifiedBind.Holder stored as the row's tag. It then hands that holder and the item at the
 * position to ClassifiedBind.bind for filling, so recycled rows skip inflation and lookups and are
 * simply rebound.
 */
package com.garbetra.ui.adapter.classified;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.fragment.classified.ClassifiedBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * The <b>ClassifiedAdapter</b> is the responsible for display the list of
 * {@link com.garbetra.lib.api.client.model.Classified} at the view.
 *
 */
public class ClassifiedAdapter extends ModuleAdapter<Classified> {

    public ClassifiedAdapter(Context context) {
        super(context);
    }

    public ClassifiedAdapter(Context context, List<Classified> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is taken to be a row this adapter built earlier, since its tag is
        // cast to the holder below without a check.
        View v = convertView;

        if (v == null) {
            v = getLayoutInflater().inflate(R.layout.list_classified_item_view, parent, false);

            ClassifiedBind.Holder h = new ClassifiedBind.Holder();

            h.image = (ImageView) v.findViewById(R.id.image);
            h.title = (TextView) v.findViewById(R.id.title);
            h.currency = (TextView) v.findViewById(R.id.currency);
            h.price = (TextView) v.findViewById(R.id.price);
            h.locationInformation = (TextView) v.findViewById(R.id.locationInformation);
            h.distance = (DistanceTextView) v.findViewById(R.id.distance);

            v.setTag(h);
        }

        ClassifiedBind.Holder h = (ClassifiedBind.Holder) v.getTag();
        ClassifiedBind.bind(h, getItem(position));

        return v;
    }
}
