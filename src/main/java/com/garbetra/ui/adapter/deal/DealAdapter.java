/*
 * Turns a list of Deal items into rows using the view-holder pattern. Each freshly inflated row
 * gets a DealBind.Holder whose child views are looked up once and kept as the view tag. On every
 * call, for new or recycled rows alike, that holder and the item at the position go to
 * DealBind.bind. The row layout is fixed once per adapter through mLayout.
 */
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

import java.util.List;

/**
 * The <b>DealAdapter</b> is the responsible for display the list of
 * {@link com.garbetra.lib.api.client.model.Deal} at the view.
 *
 */
public class DealAdapter extends ModuleAdapter<Deal> {

    /**
     * Defaults to the deal item layout; only the protected constructor replaces it.
     */
    private int mLayout = R.layout.list_deal_item_view;

    public DealAdapter(Context context) {
        super(context);
    }

    /**
     * Lets a subclass supply another row layout; any id looked up in getView that this layout
     * lacks leaves the matching holder field null.
     */
    protected DealAdapter(Context context, int layout) {
        super(context);
        mLayout = layout;
    }

    public DealAdapter(Context context, List<Deal> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = getLayoutInflater().inflate(mLayout, parent, false);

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
