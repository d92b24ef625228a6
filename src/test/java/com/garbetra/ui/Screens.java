// What the deals, classifieds and articles tests read off the screen.
package com.garbetra.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServerRule;
import com.garbetra.ui.activity.RootActivity;
import com.tasmanianfoodguide.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public final class Screens {

    private Screens() {
    }

    /** The root screen with the section of this drawer label picked. */
    public static RootActivity openSection(String label) {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ListView drawer = (ListView) root.findViewById(R.id.navigation);
        // The label must equal a row's text exactly. Otherwise indexOf gives -1 and the click goes
        // to position -1.
        drawer.performItemClick(null, rows(drawer).indexOf(label), 0);
        // Runs once what the click posted to the main looper.
        ShadowLooper.idleMainLooper();
        return root;
    }

    /** Waits until the list holds at least this many rows and returns their text. */
    public static List<String> waitForRows(AdapterView<?> list, int count) {
        // "At least" means a list holding more rows also passes.
        ApiServerRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        return rows(list);
    }

    /** The text each row of the list shows, its TextViews joined by " / "; footers left out. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        // Footers sit at the end of the adapter and are cut from there. Header views, if any,
        // would still be counted.
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        for (int i = 0; i < list.getAdapter().getCount() - footers; i++) {
            // A null convertView builds a fresh row each time, so no recycled view carries over
            // old text.
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The text of the shown TextViews under the view, joined by " / ". */
    public static String text(View v) {
        // A hidden view gives "", and the parent drops empty parts from the join.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // A TextView returns its text as is, even if empty.
            return ((TextView) v).getText().toString();
        }
        List<String> parts = new ArrayList<String>();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    parts.add(t);
                }
            }
        }
        return String.join(" / ", parts);
    }
}
