/*
 * Shows a single blog post, either passed whole as a parcelable extra or fetched by id. When blog
 * comments are enabled, it uses a ViewPager with overview and comments tabs; otherwise it shows a
 * single overview fragment. mRequest exists only on the fetch path, so the lifecycle hooks check
 * it for null. A failed fetch shows a dialog that closes the activity.
 */
package com.garbetra.ui.activity.blog;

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
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.BlogPostResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.ui.activity.BaseDetailActivity;
import com.garbetra.ui.adapter.FragActionBarPagerAdapter;
import com.garbetra.ui.fragment.blog.BlogCommentResultFragment;
import com.garbetra.ui.fragment.blog.BlogOverviewFragment;
import com.garbetra.util.ConfigurationManager;
import com.tasmanianfoodguide.R;

public class BlogActivity extends BaseDetailActivity implements RequestListener<BlogPostResult> {
	
	public static final String EXTRA_BLOG_ID = "blogId";
	public static final String EXTRA_BLOG = "blog";
	
	private ActionBar mActionBar;
    private ViewPager mViewPager;
    private ClientRequest mRequest;
	private FragActionBarPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		setupFinishOnUp();
		
		// The parcelable post is checked first; when present, no request is made.
		BlogPost blogPost = getIntent().getParcelableExtra(EXTRA_BLOG);
		long blogId = getIntent().getLongExtra(EXTRA_BLOG_ID, 0l);
		
		// With neither a post nor a non-zero id, nothing is shown and no request starts.
		if (blogPost != null) {
			// We already have the blog, no need to request it again
			displayBlogPost(blogPost);
	    } else if (blogId != 0) {
	    	// Blog object wasn't passed, let's retrieve it from the API
	    	mRequest = new ClientRequest.Builder(BlogPostResult.class)
	    		.id(blogId)
	    		.create();
			mRequest.setRequestListener(this);
			mRequest.asyncGet();
	    }
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null when the post came in the intent, so there is nothing to resume.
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
	public void onSuccess(BlogPostResult result) {
		// A failed or empty result returns silently, leaving the screen blank.
		if (result.isSuccess() == false || result.getResults().isEmpty()) {
			return;
		}
		
		BlogPost blogPost = result.getResults().get(0);
		displayBlogPost(blogPost);
	}
	
	private void displayBlogPost(BlogPost blogPost) {
		Configuration conf = ConfigurationManager.from(this)
				.restore();

		ModuleConfResult cnf = ModuleConfResult.getInstance();
		// The singleton only has to exist, and no per-post check is made. The configuration's
		// blog-review flag decides whether the comments tab appears.
		boolean hasBlogComment = (cnf != null && conf.isReviewBlogEnabled());
		
		if (hasBlogComment) {
			
			// Built in code and given an id before it joins the container, like the article
			// screen's pager.
			mViewPager = new ViewPager(this);
			mViewPager.setId(R.id.pager);
	
			// Set this view pager as the main content view
			ViewGroup container = (ViewGroup) findViewById(R.id.container);
			container.addView(mViewPager);
			
			// Configure action bar to display tabs
			mActionBar = getSupportActionBar();
			// Tab navigation is enabled only in this branch.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(false);
			
			mAdapter = new FragActionBarPagerAdapter(this, mViewPager);
	
			Fragment f1 = BlogOverviewFragment.newInstance(blogPost);
		    ActionBar.Tab tab1 = mActionBar.newTab();
		    TextView customTab1 = createCustomTab(R.string.overview);
		    tab1.setCustomView(customTab1);
		    // Only the fragment's class and arguments go to the adapter; f1 itself is not added.
		    mAdapter.addTab(tab1, f1.getClass(), f1.getArguments());
		    configureCustomTab(customTab1);
		    
		    
			// The comments fragment receives the whole post rather than just its id.
			Fragment f2 = BlogCommentResultFragment.newInstance(blogPost);
		    ActionBar.Tab tab2 = mActionBar.newTab();
		    TextView customTab2 = createCustomTab(R.string.comments);
		    tab2.setCustomView(customTab2);
		    mAdapter.addTab(tab2.setText(R.string.comments), f2.getClass(), f2.getArguments());
		    configureCustomTab(customTab2);
		} else {
			//Single tab
			Fragment fragment = BlogOverviewFragment.newInstance(blogPost);
			// Without comments, the overview goes straight into the container.
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, fragment)
				.commit();			
		}
	}
	
	@Override
	public void onFail(Throwable throwable) {
		// Reached only on the fetch path; OK finishes the activity.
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
