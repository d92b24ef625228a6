package com.garbetra.ui.adapter.deal;

import android.content.Context;

import com.tasmanianfoodguide.R;

/**
 * The <b>DealHomeAdapter</b> is the responsible for display the featured
 * {@link com.garbetra.lib.api.client.model.Deal} as cells of the deals home grid.
 *
 */
public class DealHomeAdapter extends DealAdapter {

    /**
     * Reuses the DealAdapter binding with the grid cell layout of the deals home.
     */
    public DealHomeAdapter(Context context) {
        super(context, R.layout.grid_deal_item_view);
    }
}
