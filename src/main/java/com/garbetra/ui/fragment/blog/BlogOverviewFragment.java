/*
 * Detail screen for one blog post, built either from a parcelled BlogPost or from an id alone.
 * With only an id, onResume fetches the post and onSuccess binds the first result. Binding goes
 * through BlogBind.HolderDetail and sets a flag so later resumes skip it, then refreshes the
 * options menu so the share item gets the post's title and link. onPause cancels an in-flight
 * fetch; since the flag is still false, the next onResume fetches again.
 */
package com.garbetra.ui.fragment.blog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.BlogPostResult;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.IntentUtil;
import com.tasmanianfoodguide.R;

import java.util.List;

public class BlogOverviewFragment extends Fragment implements RequestListener<BlogPostResult> {

    /**
     * Each factory sets only one argument; the other then reads back as null or 0 through getBlog
     * and getBlogId.
     */
    public static BlogOverviewFragment newInstance(BlogPost post) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_BLOG, post);

        final BlogOverviewFragment fragment = new BlogOverviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static BlogOverviewFragment newInstance(long blogId) {
        final Bundle args = new Bundle();
        args.putLong(ARG_BLOG_ID, blogId);

        final BlogOverviewFragment fragment = new BlogOverviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static final String ARG_BLOG = "blog";
    public static final String ARG_BLOG_ID = "blogId";

    private BlogPost mBlogPost;
    private ClientRequest mRequest;
    private boolean mIsViewPopulated = false;
    private BlogBind.HolderDetail mHolder;

    public BlogPost getBlog() {
        return getArguments() != null ? (BlogPost) getArguments().getParcelable(ARG_BLOG) : null;
    }

    public long getBlogId() {
        // Bundle.getLong returns 0 when the id was not supplied.
        return getArguments() != null ? getArguments().getLong(ARG_BLOG_ID) : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built from an id; onSuccess fills it later.
        mBlogPost = getBlog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also retries a load that onPause cancelled, because the flag stays false until binding
        // succeeds.
        if (!mIsViewPopulated) {
            populateBlogPost();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops an in-flight fetch while paused; onResume starts it again if the view is still
        // unpopulated.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_blog_overview, container, false);

        // summary is left unset; BlogBind.bind skips a null summary.
        mHolder = new BlogBind.HolderDetail();
        mHolder.title = (TextView) rootView.findViewById(R.id.title);
        mHolder.image = (ImageView) rootView.findViewById(R.id.image);
        mHolder.publishDate = (TextView) rootView.findViewById(R.id.publishDate);
        mHolder.webView = (WebView) rootView.findViewById(R.id.webView);
        mHolder.categories = (FlowLayout) rootView.findViewById(R.id.tags);
        mHolder.imagePlace = rootView.findViewById(R.id.imagePlace);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Share only shows once a post is known; invalidating the menu in populateBlogPost re-runs
        // this method.
        if (mBlogPost != null) {
            final MenuItem item = menu.findItem(R.id.action_share);
            item.setIntent(IntentUtil.buildShare(mBlogPost.getTitle() + " " + mBlogPost.getFriendlyUrl()));
            item.setVisible(true);
        }
    }

    private void populateBlogPost() {
        if (mBlogPost == null) {
            loadBlogPostFromWeb();
        } else {
            if (getActivity() != null) {
                // Re-runs onPrepareOptionsMenu so the share item is filled in now that mBlogPost
                // is known.
                getActivity().supportInvalidateOptionsMenu();
            }

            BlogBind.bind(mHolder, mBlogPost);
            mIsViewPopulated = true;
        }
    }

    private void loadBlogPostFromWeb() {
        // Fetches by id; getBlogId is 0 when no id argument was given.
        mRequest = new ClientRequest.Builder(BlogPostResult.class).id(getBlogId()).create();
        mRequest.setRequestListener(this);
        mRequest.asyncGet();
    }

    @Override
    public void onSuccess(BlogPostResult result) {
        final List<BlogPost> blogPosts = result.getResults();
        // Takes the first result only; an empty or null list leaves mBlogPost null and the view
        // unpopulated, as populating then would only fetch again.
        mBlogPost = blogPosts != null && !blogPosts.isEmpty() ? blogPosts.get(0) : null;

        if (mBlogPost != null) {
            populateBlogPost();
        }
    }

    /**
     * Only reports the failure; mIsViewPopulated stays false, so the next onResume fetches again.
     */
    @Override
    public void onFail(Throwable throwable) {
        // Something went wrong loading the post
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.something_wrong_happened_try_again_later)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Nothing to undo on cancellation, such as the one onPause causes; onResume retries because
     * the view is still unpopulated.
     */
    @Override
    public void onCancel() {
    }
}
