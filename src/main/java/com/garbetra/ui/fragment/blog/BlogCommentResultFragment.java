/*
 * Shows the comments of one blog post, passed in the arguments, as an expandable list: each
 * top-level comment is a group and its replies are its children. Once the view exists it starts an
 * async fetch, and the listener callbacks move the EmptyViewHandle off its progress view and build
 * the adapter from the results. Adding a comment or a reply opens BlogPostCommentFragment as a
 * dialog when logged in; otherwise login runs first and, on success, the same comment id is used.
 * After a post, comments reload depending on a configuration flag.
 */
package com.garbetra.ui.fragment.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.BlogCommentConversation;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.BlogComment;
import com.garbetra.lib.api.client.model.BlogCommentResult;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.ui.adapter.blog.BlogCommentAdapter;
import com.garbetra.util.AccountManager;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EmptyViewHandle;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.tasmanianfoodguide.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BlogCommentResultFragment extends Fragment implements RequestListener<BlogCommentResult>,
		BlogCommentConversation, BlogPostCommentFragment.OnPostCommentListener {

	/**
	 * Formats the "added" date of every comment row as day/month/year.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

	/**
	 * Arguments survive fragment recreation; getBlog reads the post back from them.
	 */
	public static BlogCommentResultFragment newInstance(BlogPost post) {
		final Bundle args = new Bundle();
		args.putParcelable(ARG_BLOG, post);

		final BlogCommentResultFragment fragment = new BlogCommentResultFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private EmptyViewHandle mHandler;
	private ExpandableListView mListView;
	private ClientRequest mRequest;
	private AccountManager mAccountManager;
	private Configuration mCfg;

	public static final String ARG_BLOG = "arg:blog";

	/**
	 * Matches the login result in onActivityResult to the login started by addComment.
	 */
	private static final int REQUEST_LOGIN = 1365;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Account and configuration are read once here; mCfg is checked later in onPosted.
		mAccountManager = AccountManager.from(getActivity());

		ConfigurationManager cfgManager = ConfigurationManager.from(getActivity());
		mCfg = cfgManager.restore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_blog_comment_list, container, false);
		mListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
		// Returning true consumes group clicks, so tapping cannot collapse a group that
		// setupAdapter expanded.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		new AQuery(rootView).id(R.id.add_comment).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onComment();
			}
		});

		final View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
		final ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.image);
		emptyIcon.setImageResource(R.drawable.ic_no_comments);

		final TextView emptyText = (TextView) emptyView.findViewById(R.id.text);
		emptyText.setText(getString(R.string.no_comments_added_yet));
		mHandler = new EmptyViewHandle(mListView, emptyView);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			// if is logged deliver comments
			if (mAccountManager.isLoggedIn()) {
				// The id defaults to 0 when the extra is absent, which addComment treats as a new
				// top-level comment.
				long commentId = data.getLongExtra("commentId", 0);
				addComment(commentId);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadComments();
	}

	public BlogPost getBlog() {
		return getArguments() != null ? (BlogPost) getArguments().getParcelable(ARG_BLOG) : null;
	}

	@Override
	public void onComment() {
		addComment(0);
	}

	@Override
	public void onReply(long commentId) {
		addComment(commentId);
	}

	/**
	 * commentId 0 means a new top-level comment, as onComment passes; any other value is the
	 * comment being replied to.
	 */
	private void addComment(long commentId) {
		if (mAccountManager.isLoggedIn()) {
			final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// Removing any existing "dialog" fragment in the same transaction keeps a single
			// comment dialog on screen.
			final Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			BlogPostCommentFragment.newInstance(getBlog(), commentId).show(ft, "dialog");

		} else {
			final Bundle data = new Bundle();
			data.putLong("commentId", commentId);

			final Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtras(data);

			//Start Login activity
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	private void loadComments() {
		// getBlog() must be non-null here; its id selects which post's comments are fetched.
		final ClientRequest.Builder builder = new ClientRequest.Builder(BlogCommentResult.class).id(getBlog().getId());
		mRequest = builder.create();
		mRequest.setRequestListener(this);
		mRequest.asyncGet();

		// The progress view stays up until onSuccess, onFail or onCancel swaps it out.
		mHandler.displayProgressView();
	}

	private void setupAdapter(List<BlogComment> comments) {
		// The callback can arrive after the fragment has detached; without an activity no adapter
		// is built.
		if (getActivity() != null) {
			// create data
			List<Map<String, String>> groupData = Lists.newArrayList();
			List<List<Map<String, String>>> childData = Lists.newArrayList();

			for (BlogComment comment : comments) {
				groupData.add(blogCommentToMap(comment));

				List<Map<String, String>> replies = Lists.newArrayList();

				if (comment.getReplies() != null && !comment.getReplies().isEmpty()) {
					for (BlogComment reply : comment.getReplies()) {
						replies.add(blogCommentToMap(reply));
					}
				}

				childData.add(replies);
			}

			// from and to pair by index, so title, added and description fill the three views,
			// while avatar and id stay only in the maps.
			String[] from = new String[] { "title", "added", "description", "avatar", "id" };
			int[] to = new int[] { R.id.title, R.id.publishDate, R.id.description };

			// Create the Adapter
			final SimpleExpandableListAdapter adapter = new BlogCommentAdapter(getActivity(), groupData,
					R.layout.list_comment_list_group_view, from, to, childData,
					R.layout.list_comment_list_child_view, from, to, this);

			// Each load sets a fresh adapter, so reloading replaces the list instead of appending
			// to it.
			mListView.setAdapter(adapter);
			mListView.setChildIndicator(new ColorDrawable(Color.RED));
			// The indicator's left bound is 100 pixels, and its right bound is 0.
			mListView.setChildIndicatorBounds(100, 0);

			// Expands every group so replies show at once; with group clicks consumed, they stay
			// open.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				mListView.expandGroup(i);
			}
		}
	}

	/**
	 * Flattens a comment into string values under the keys listed in from; the account and added
	 * date must be non-null. LinkedHashMap keeps the insertion order.
	 */
	private Map<String, String> blogCommentToMap(BlogComment comment) {
		final Map<String, String> commentData = Maps.newLinkedHashMap();
		commentData.put("title", comment.getAccount().getName());
		commentData.put("added", sdf.format(comment.getAdded()));
		commentData.put("description", comment.getDescription());
		commentData.put("avatar", comment.getAccount().getAvatar());
		commentData.put("id", Long.toString(comment.getId()));
		return commentData;
	}

	@Override
	public void onSuccess(BlogCommentResult result) {
		// Progress ends in every outcome; on success the adapter is then built, while a failed
		// result or a null list leaves the previous adapter in place.
		mHandler.displayEmptyView();

		if (result.isSuccess()) {
			List<BlogComment> comments = result.getResults();
			if (comments != null) {
				setupAdapter(comments);
			}
		}
	}

	@Override
	public void onFail(Throwable throwable) {
		mHandler.displayEmptyView();
	}

	@Override
	public void onCancel() {
		mHandler.displayEmptyView();
	}

	@Override
	public void onPosted() {
		// Reloads only when isReviewApprove is false; otherwise the list is left as it was before
		// posting.
		if(!mCfg.isReviewApprove()){
			loadComments();
		}
	}
}
