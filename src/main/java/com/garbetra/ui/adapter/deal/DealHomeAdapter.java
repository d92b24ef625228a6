package com.garbetra.ui.adapter.deal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.fragment.deal.DealBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

/**
 * The <b>DealHomeAdapter</b> is the responsible for display the featured
 * {@link com.garbetra.lib.api.client.model.Deal} as cells of the deals home grid.
 *
 */
public class DealHomeAdapter extends ModuleAdapter<Deal> {

    public DealHomeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = getLayoutInflater().inflate(R.layout.grid_deal_item_view, parent, false);

            DealBind.Holder holder = new DealBind.Holder();

            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.listingTitle = (TextView) v.findViewById(R.id.listingTitle);
            holder.currency = (TextView) v.findViewById(R.id.currency);
            holder.price = (TextView) v.findViewById(R.id.price);
            holder.discount = (TextView) v.findViewById(R.id.discount);
            holder.distance = (DistanceTextView) v.findViewById(R.id.distance);

            v.setTag(holder);
        }

        DealBind.Holder holder = (DealBind.Holder) v.getTag();
        DealBind.bind(holder, getItem(position));

        return v;
    }
}
