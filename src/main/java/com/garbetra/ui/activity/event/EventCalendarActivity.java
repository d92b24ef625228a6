/*
 * Hosts a calendar fragment and acts as its date listener. When the user picks a day, it opens the
 * event results screen for that date by passing a Calendar in the intent.
 */
package com.garbetra.ui.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.event.EventCalendarFragment;
import com.tasmanianfoodguide.R;

import java.util.Calendar;

public class EventCalendarActivity extends BaseActivity implements EventCalendarFragment.OnDateChangeListener {

    /**
     * The progress feature is requested before super.onCreate and setContentView, because window
     * features cannot be requested once content is added.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //noinspection deprecation
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        EventCalendarFragment ecf = EventCalendarFragment.newInstance();

        getSupportFragmentManager().beginTransaction().add(R.id.container, ecf).commit();
    }

    @Override
    public void onDateClicked(int day, int month, int year) {
        // getInstance starts at the current moment and set replaces only the date fields.
        // Calendar.set takes a zero-based month (0 for January), so the listener's month must
        // already be zero-based.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);

        Intent i = new Intent(this, EventResultActivity.class);
        i.putExtra(EventResultActivity.EXTRA_CALENDAR, c);
        startActivity(i);
    }
}
