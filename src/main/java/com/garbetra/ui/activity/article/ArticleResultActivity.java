/*
 * Lists article search results for either a category or a keyword taken from the intent. The same
 * extras also name the analytics screen view sent on every start. Selecting a result opens
 * ArticleActivity with just that article's id.
 */
package com.garbetra.ui.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.fragment.article.ArticleResultFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

public class ArticleResultActivity extends SearchableActivity 
	implements OnModuleSelectionListener {
	
	public static final String EXTRA_CATEGORY = "extra:category";
	public static final String EXTRA_KEYWORD = "extra:keyword";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		setupFinishOnUp();
		
		Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
		String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
		
		Fragment fragment;
		
		// A category takes precedence over a keyword. With neither extra, a null keyword is passed
		// and shown as the subtitle.
		if (category != null) {
			fragment = ArticleResultFragment.newInstance(category);
			getSupportActionBar().setSubtitle(category.getName());
		} else {
			fragment = ArticleResultFragment.newInstance(keyword);
			getSupportActionBar().setSubtitle(keyword);
		}
		
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.container, fragment)
		.commit();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
		Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
		String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
		
		// The screen name is rebuilt from the extras on each start, e.g. keyword "wine" gives
		// "[Android][Article] Results - Keyword: wine".
		Tracker t = App.getGaTracker();
		if (category != null) {
			t.setScreenName("[Android]" + "[Article] "+ "Results - Category: " + category.getName());
		} else {
			t.setScreenName("[Android]"+"[Article] "+ "Results - Keyword: " + keyword);
		}
		
		
		t.send(new HitBuilders.AppViewBuilder().build());
		// Cleared after the hit is sent, so later hits on the shared tracker do not carry this
		// screen name.
		t.setScreenName(null);
	}

	@Override
	public void onModuleSelected(int position, Module article) {
		Intent intent = new Intent(this, ArticleActivity.class);
		// Only the id is passed, so ArticleActivity fetches the full article again.
		intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, article.getId());
		startActivity(intent);
	}
}
