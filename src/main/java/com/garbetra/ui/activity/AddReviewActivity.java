package com.garbetra.ui.activity;

import android.os.Bundle;

import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.ui.fragment.review.ReviewFormFragment;
import com.tasmanianfoodguide.R;

/**
 * Hosts the review form for the item that the reviews list names; the form sets RESULT_OK and
 * closes the screen once the review is posted.
 */
public class AddReviewActivity extends BaseActivity {

	/**
	 * Callers set both extras: the ReviewModule as a Serializable, the item id as a long.
	 */
	public static final String EXTRA_REVIEW_MODULE = "review_module";
	public static final String EXTRA_MODULE_ID = "module_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		setupFinishOnUp();
		setTitle(R.string.review_form_title);

		ReviewModule module = (ReviewModule) getIntent().getSerializableExtra(EXTRA_REVIEW_MODULE);
		// 0 when the caller gives no id.
		long moduleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);

		ReviewFormFragment fragment = ReviewFormFragment.newInstance(module, moduleId);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
