/*
 * Loads one article by the id passed in the intent and shows it. When reviews are enabled, it
 * shows two action-bar tabs backed by a ViewPager: an overview and a reviews list. Otherwise it
 * shows a single overview fragment. The request is paused and resumed with the activity lifecycle,
 * and a failure shows a dialog that closes the screen.
 */
package com.garbetra.ui.activity.article;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.ArticleResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.ui.activity.BaseDetailActivity;
import com.garbetra.ui.adapter.FragActionBarPagerAdapter;
import com.garbetra.ui.fragment.article.ArticleOverviewFragment;
import com.garbetra.ui.fragment.review.ReviewResultFragment;
import com.garbetra.util.ConfigurationManager;
import com.tasmanianfoodguide.R;

public class ArticleActivity extends BaseDetailActivity 
	implements RequestListener<ArticleResult> {
	
	public static final String EXTRA_ARTICLE_ID = "articleId";
	private ClientRequest mRequest;
	
	private ActionBar mActionBar;
    private ViewPager mViewPager;
	private FragActionBarPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		setupFinishOnUp();
		
		// A missing extra yields 0, and the request is still sent with that id.
		long articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, 0l);
		
		mRequest = new ClientRequest.Builder(ArticleResult.class).id(articleId).create();
		mRequest.setRequestListener(this);

		mRequest.asyncGet();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes after the superclass resume; onPause pauses before the superclass pause.
		if (mRequest != null) {
			mRequest.resume();
		}
	}
	
	@Override
	protected void onPause() {
		if (mRequest != null) {
			mRequest.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onSuccess(ArticleResult result) {
		// A failed or empty result returns silently, leaving the container empty with no message.
		if (result.isSuccess() == false || result.getResults().isEmpty()) {
			return;
		}
		
		Article article = result.getResults().get(0);		
		displayArticle(article);
	}

	private void displayArticle(Article article) {
		// Reads the configuration previously stored by the splash screen.
		Configuration conf = ConfigurationManager.from(this)
				.restore();

		ModuleConfResult cnf = ModuleConfResult.getInstance();
		// Tabs need all three conditions. The module-config singleton must exist, it must report
		// reviews for this article, and article reviews must be enabled in the configuration. The
		// short-circuit skips hasReview when the singleton is null.
		boolean hasReview = (cnf != null &&
				cnf.hasReview(article, Resource.ARTICLE) &&
				conf.isReviewArticleEnabled());
		
		if (hasReview) {
			
			// The pager is built in code, so it is given an id explicitly before being added to
			// the container.
			mViewPager = new ViewPager(this);
			mViewPager.setId(R.id.pager);
	
			// Set this view pager as the main content view
			ViewGroup container = (ViewGroup) findViewById(R.id.container);
			container.addView(mViewPager);
			
			// Configure action bar to display tabs
			mActionBar = getSupportActionBar();
			// Tab navigation is switched on here only, so the single-fragment branch keeps the
			// default action bar.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(false);
			
			mAdapter = new FragActionBarPagerAdapter(this, mViewPager);
	
			// Overview fragment
			Fragment f1 = ArticleOverviewFragment.newInstance(article);
		    ActionBar.Tab tab1 = mActionBar.newTab();
		    TextView customTab1 = createCustomTab(R.string.overview);
		    tab1.setCustomView(customTab1);
		    // The adapter receives the fragment class and its arguments, not f1 itself. f1 exists
		    // only to produce those arguments.
		    mAdapter.addTab(tab1, f1.getClass(), f1.getArguments());
		    configureCustomTab(customTab1);
		    
		    
		    // Reviews fragment
			Fragment f2 = ReviewResultFragment.newInstance(ReviewModule.ARTICLE, article.getId());
		    ActionBar.Tab tab2 = mActionBar.newTab();
		    TextView customTab2 = createCustomTab(R.string.reviews);
		    tab2.setCustomView(customTab2);
		    mAdapter.addTab(tab2.setText(R.string.reviews), f2.getClass(), f2.getArguments());
		    configureCustomTab(customTab2);
		} else {
			//Single tab
			Fragment fragment = ArticleOverviewFragment.newInstance(article);
			// Without reviews, the overview fragment is placed directly into the container and no
			// pager is created.
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, fragment)
				.commit();
		}		

	}
	
	@Override
	public void onFail(Throwable throwable) {
		// Any failure ends in this dialog, and its only button closes the activity.
		new AlertDialog.Builder(this)
			.setMessage(R.string.something_wrong_happened_try_again_later)
			.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
	}

	@Override
	public void onCancel() { }
}
