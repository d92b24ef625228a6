/*
 * Shows a single event. It reads the event id from the launching intent, fetches that event
 * asynchronously, and puts an overview fragment for the first returned result into the container.
 * An id of 0 closes the screen at once and sends no request. A failure, an unsuccessful response
 * and an empty response all end in the same dialog, whose button closes the activity.
 */
package com.garbetra.ui.activity.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.event.EventOverviewFragment;
import com.tasmanianfoodguide.R;

public class EventActivity extends BaseActivity {

    public static final String EXTRA_EVENT_ID = "eventId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        // 0L is also the default when the extra is absent, so a missing id and an explicit 0 are
        // handled the same way.
        long eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0L);
        if (eventId == 0L) {
            finish();
        } else {
            ClientRequest request = new ClientRequest.Builder(EventResult.class)
                    .id(eventId)
                    .create();
            request.setRequestListener(new RequestListener<EventResult>() {
                @Override
                public void onSuccess(EventResult result) {
                    if (result.isSuccess() && !result.getResults().isEmpty()) {
                        EventOverviewFragment f = EventOverviewFragment.newInstance(result.getResults().get(0));
                        // This runs in the network callback, which may arrive after the activity's
                        // state has been saved; commitAllowingStateLoss lets the transaction go
                        // through where commit would throw.
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitAllowingStateLoss();
                    } else {
                        // An unsuccessful result, or one without the event, gets the failure dialog.
                        onFail(null);
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    new AlertDialog.Builder(EventActivity.this)
                            .setMessage(R.string.something_wrong_happened_try_again_later)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog's only button also closes the activity, so the
                                    // user does not return to an empty container.
                                    finish();
                                }
                            }).show();
                }

                // Cancellation changes nothing on screen.
                @Override
                public void onCancel() { }
            });
            request.asyncGet();
        }
    }
}
