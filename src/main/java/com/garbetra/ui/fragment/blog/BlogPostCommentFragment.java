/*
 * Collects comment text in a dialog and posts it as an AddBlogCommentResult request built from the
 * account, the post in the arguments, the target comment id and the text. The send button is
 * disabled while the request runs, and each RequestListener callback turns it back on. An accepted
 * result shows the server message, notifies the parent and closes the dialog; a refused one shows
 * the message as an error on the text field.
 */
package com.garbetra.ui.fragment.blog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.AddBlogCommentResult;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.util.AccountManager;
import com.tasmanianfoodguide.R;

/**
 * Dialog that posts a comment on a blog post, or a reply to one of its comments, for the
 * logged-in account, and tells its parent fragment once it is posted.
 */
public class BlogPostCommentFragment extends DialogFragment implements View.OnClickListener,
		RequestListener<AddBlogCommentResult> {

	public interface OnPostCommentListener {
		void onPosted();
	}

	/**
	 * Argument keys written by newInstance and read back in onCreateView and onClick.
	 */
	private static final String ARG_BLOG = "arg:blog";
	private static final String ARG_COMMENT_ID = "arg:commentId";

	/**
	 * A commentId of 0 posts a top-level comment; any other value replies to that comment.
	 */
	public static BlogPostCommentFragment newInstance(BlogPost post, long commentId) {
		final Bundle args = new Bundle();
		args.putParcelable(ARG_BLOG, post);
		args.putLong(ARG_COMMENT_ID, commentId);

		final BlogPostCommentFragment fragment = new BlogPostCommentFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private EditText mCommentView;
	private Button mSendButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The comment id also picks the title: 0 gives the add-comment title, any other id the
		// reply title.
		getDialog().setTitle(getArguments().getLong(ARG_COMMENT_ID) == 0 ? R.string.add_comment : R.string.reply);

		final View rootView = inflater.inflate(R.layout.fragment_blog_post_comment, container, false);
		mCommentView = (EditText) rootView.findViewById(R.id.comment);
		mSendButton = (Button) rootView.findViewById(R.id.send);
		mSendButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		final BlogPost post = getArguments().getParcelable(ARG_BLOG);
		// Post and id are read from the arguments on each tap, so they are still there after the
		// dialog is recreated.
		final ClientRequest request = new ClientRequest.Builder(AddBlogCommentResult.class,
				AccountManager.from(getActivity()).getAccount(), post,
				getArguments().getLong(ARG_COMMENT_ID), mCommentView.getText().toString()).create();
		request.setRequestListener(this);
		request.asyncPost();
		// Disabling after asyncPost stops a second send of the same text until one of the
		// callbacks re-enables the button.
		mSendButton.setEnabled(false);
	}

	@Override
	public void onSuccess(AddBlogCommentResult result) {
		mSendButton.setEnabled(true);
		// The dialog must be shown from a fragment that implements OnPostCommentListener, because
		// getParentFragment is cast to it; a refused comment leaves the dialog open for editing.
		if (result.isSuccess()) {
			Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
			((OnPostCommentListener) getParentFragment()).onPosted();
			dismiss();
		} else {
			mCommentView.setError(result.getMessage());
		}
	}

	@Override
	public void onFail(Throwable throwable) {
		mSendButton.setEnabled(true);
		// Network or parsing failures get a generic message, unlike server refusals, which show
		// the server's own text.
		Toast.makeText(getActivity(), R.string.something_wrong_happened_try_again_later, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		// A cancelled request only restores the button, with no message.
		mSendButton.setEnabled(true);
	}
}
