/*
 * Loads one classified by the id in the launching intent and shows it in an overview fragment. A
 * missing or zero id finishes the activity before any request is built. Otherwise an asynchronous
 * ClientRequest for ClassifiedResult is built with that id. Its listener decides the outcome: the
 * first result fills the container, a failure shows a dialog whose button closes the screen, and a
 * cancel changes nothing.
 */
package com.garbetra.ui.activity.classified;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.classified.ClassifiedOverviewFragment;
import com.tasmanianfoodguide.R;

public class ClassifiedActivity extends BaseActivity {

	public static final String EXTRA_CLASSIFIED_ID = "extra:classified";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		setupFinishOnUp();

		// 0 is both the default for a missing extra and the value treated as "no classified", so
		// the two cases behave the same.
		long id = getIntent().getLongExtra(EXTRA_CLASSIFIED_ID, 0);
		if (id == 0) {
			finish();
		} else {
			ClientRequest request = new ClientRequest.Builder(
					ClassifiedResult.class).id(id).create();
			request.setRequestListener(new RequestListener<ClassifiedResult>() {

				@Override
				public void onSuccess(ClassifiedResult result) {
					// Only the first result is shown; a failed or empty result leaves the container
					// empty without closing.
					if (result.isSuccess() && !result.getResults().isEmpty()) {
						ClassifiedOverviewFragment fragment = ClassifiedOverviewFragment
								.newInstance(result.getResults().get(0));
						// The callback runs asynchronously and may arrive after the activity's
						// state has been saved, where commit() would throw IllegalStateException;
						// commitAllowingStateLoss accepts losing the transaction instead.
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.container, fragment).commitAllowingStateLoss();
					}
				}

				@Override
				public void onFail(Throwable reason) {
					// The screen stays open behind the dialog and closes only when the neutral
					// button is pressed.
					new AlertDialog.Builder(ClassifiedActivity.this)
							.setMessage(R.string.something_wrong_happened_try_again_later)
							.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}

				// A cancelled request leaves the activity open with an empty container and no
				// message.
				@Override
				public void onCancel() {

				}
			});
			request.asyncGet();
		}
	}
}
