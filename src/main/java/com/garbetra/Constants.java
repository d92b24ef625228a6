/*
 * Turns an OrderBy value into its localized sort label for display.
 */
package com.garbetra;

import android.content.Context;

import com.garbetra.lib.api.client.constant.OrderBy;
import com.tasmanianfoodguide.R;

public class Constants {

    /**
     * Each listed constant maps to one string resource; any constant not listed gives "", and a
     * null orderBy throws NullPointerException at the switch.
     */
    public static final CharSequence getLabelByOrderBy(Context context, OrderBy orderBy) {
        String result = "";
        switch (orderBy) {
            case Alphabetically: result = context.getString(R.string.sort_alphabetically); break;
            case Distance: result = context.getString(R.string.sort_distance); break;
            case LastUpdated: result = context.getString(R.string.sort_last_distance); break;
            case Popular: result = context.getString(R.string.sort_popular); break;
            case Rating: result = context.getString(R.string.sort_rating); break;
            case StartDate: result = context.getString(R.string.sort_start_date); break;
            case Level: result = context.getString(R.string.sort_level); break;
            case PublicationDate: result = context.getString(R.string.sort_publication_date); break;
            case EndDate: result = context.getString(R.string.sort_end_date); break;
        }
        return result;
    }

}
