/*
 * Drives the contact form opened from the intent IntentUtil.sendEmail starts for a listing. It
 * first submits a malformed address and expects an error alert, then a valid one and expects the
 * form to finish with the "message sent" toast. The configuration is loaded before anything else.
 */
package com.garbetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.util.IntentUtil;
import com.tasmanianfoodguide.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactMailActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void contactFormSendsTheMessageOnceTheServerAcceptsIt() {
        api.loadConfiguration();
        Listing listing = new Listing();
        listing.setId(1);
        listing.setTitle("Salamanca Fish Co");
        // A bare activity serves only to capture the intent sendEmail starts, which then launches
        // the form.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.sendEmail(detail, listing);
        Intent intent = shadowOf(detail).getNextStartedActivity();

        ContactMailActivity form = Robolectric.buildActivity(ContactMailActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.contactName)).setText("Sam");
        ((EditText) form.findViewById(R.id.contactEmail)).setText("sam-at-example");
        ((EditText) form.findViewById(R.id.contactMessage)).setText("A table for four on Friday?");
        form.findViewById(R.id.sendButton).performClick();
        // The progress dialog shows while the request is in flight; waiting until the latest alert
        // is something else lands on the server's answer.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a valid e-mail address.", shadowOf(alert).getMessage().toString());
        alert.dismiss();

        ((EditText) form.findViewById(R.id.contactEmail)).setText("sam@example.com");
        form.findViewById(R.id.sendButton).performClick();
        // The form finishing is the sign that the server accepted the message; the toast text is
        // then compared with the string resource.
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
    }
}
