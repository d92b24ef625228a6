/*
 * Collects a name, an email and a message, and the send button posts them together with the module
 * and id from the intent extras; the activity itself receives the request's callbacks. A progress
 * dialog covers the post, and each of the three callbacks dismisses it. On success the screen
 * finishes. On a rejection or a failure a dialog shows the reason and the form keeps its text, so
 * the user can try again.
 */
package com.garbetra.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.ContactMailModule;
import com.garbetra.lib.api.client.model.ContactMailResult;
import com.tasmanianfoodguide.R;

/**
 * Contact form for the owner of a listing, event or classified (IntentUtil.sendEmail); the
 * directory sends the message on.
 */
public class ContactMailActivity extends BaseActivity implements RequestListener<ContactMailResult> {

    public static final String EXTRA_MODULE = "extra:module";
    public static final String EXTRA_ID = "extra:id";
    public static final String EXTRA_TITLE = "extra:title";

    private EditText mName, mEmail, mMessage;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_mail);
        setupFinishOnUp();
        getSupportActionBar().setSubtitle(getIntent().getStringExtra(EXTRA_TITLE));

        AQuery aq = new AQuery(this);
        mName = aq.id(R.id.contactName).getEditText();
        mEmail = aq.id(R.id.contactEmail).getEditText();
        mMessage = aq.id(R.id.contactMessage).getEditText();
        aq.id(R.id.sendButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    private void send() {
        // Module and id are read when sending, not in onCreate; a missing id extra becomes 0.
        ContactMailModule module = ContactMailModule.fromString(getIntent().getStringExtra(EXTRA_MODULE));
        long id = getIntent().getLongExtra(EXTRA_ID, 0);
        // Fields are sent as typed, with no local checks, so rejecting empty input is left to the
        // server's result.
        ClientRequest request = new ClientRequest.Builder(module, id,
                mName.getText().toString(), mEmail.getText().toString(),
                mMessage.getText().toString()).create();
        request.setRequestListener(this);
        request.asyncPost();
        // The four-argument show makes the dialog not cancelable, so it stays until a callback
        // dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.wait_a_moment), true);
    }

    @Override
    public void onSuccess(ContactMailResult result) {
        mProgressDialog.dismiss();
        if (result.isSuccess()) {
            Toast.makeText(this, R.string.message_sent, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The server's message for a rejected send.
            showMessage(result.getMessage());
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        mProgressDialog.dismiss();
        showMessage(getString(R.string.something_wrong_happened_try_again_later));
    }

    @Override
    public void onCancel() {
        mProgressDialog.dismiss();
    }

    private void showMessage(CharSequence msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
