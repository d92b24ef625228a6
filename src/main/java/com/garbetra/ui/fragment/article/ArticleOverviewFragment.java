/*
 * Shows one article in detail, starting from either a full Article or only its id in the
 * arguments. With a full article, resume binds it at once; with only an id, resume starts a fetch,
 * and onSuccess stores the first result and binds it. mIsViewPopulated stops later resumes from
 * binding again, and onPause cancels a fetch that is still running. Binding asks the activity to
 * rebuild the menu, so the share item is filled in once an article is known.
 */
package com.garbetra.ui.fragment.article;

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
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbetra.App;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.ArticleResult;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.IntentUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

import java.util.List;

public class ArticleOverviewFragment extends Fragment implements RequestListener {
    public static final String ARG_ARTICLE = "article";
    /**
     * Used only when no article was passed; getArticleId returns 0 when it is absent.
     */
    public static final String ARG_ARTICLE_ID = "article_id";

    private Article mArticle;
    private ArticleBind.HolderDetail mHolder;
    private ClientRequest mRequest;
    /**
     * Set once the article is bound, so onResume binds at most once per fragment instance.
     */
    private boolean mIsViewPopulated = false;

    /**
     * The whole article travels in the arguments, so no fetch is needed.
     */
    public static ArticleOverviewFragment newInstance(Article article) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_ARTICLE, article);

        ArticleOverviewFragment frag = new ArticleOverviewFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Only the id is stored; the article is fetched on the first resume.
     */
    public static ArticleOverviewFragment newInstance(long articleId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ARTICLE_ID, articleId);

        ArticleOverviewFragment frag = new ArticleOverviewFragment();
        frag.setArguments(bundle);

        return frag;
    }

    public Article getArticle() {
        // Null when there are no arguments or the fragment was made from an id.
        return getArguments() != null ? (Article) getArguments().getParcelable(ARG_ARTICLE) : null;
    }

    public long getArticleId() {
        // getLong yields 0 when no id was stored.
        return getArguments() != null ? getArguments().getLong(ARG_ARTICLE_ID) : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; a fetched article later replaces it.
        mArticle = getArticle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The article is not known yet when only its id was given
        String title = mArticle != null ? mArticle.getTitle() : "";
        Tracker tracker = App.getGaTracker();
        // The title sits in brackets, which stay empty when only an id was given.
        tracker.setScreenName("[Android][Article] Detail - [" + title + "]");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.setScreenName(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until binding happens each resume tries again; with only an id that means a fresh
        // request, since onPause cancelled the earlier one.
        if (!mIsViewPopulated)
            populateArticle();
    }

    @Override
    public void onPause() {
        super.onPause();

        // mRequest stays null when the article came in the arguments, since then no fetch is made.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_overview, container, false);

        // A new holder is made for each view; some names differ from the ids, such as by from
        // byLabel and categories from tags.
        mHolder = new ArticleBind.HolderDetail();
        mHolder.title = (TextView) rootView.findViewById(R.id.title);
        mHolder.image = (ImageView) rootView.findViewById(R.id.image);
        mHolder.by = (TextView) rootView.findViewById(R.id.byLabel);
        mHolder.publisherName = (TextView) rootView.findViewById(R.id.publisherName);
        mHolder.publishDate = (TextView) rootView.findViewById(R.id.publishDate);
        mHolder.favorite = (FavoriteCheckBox) rootView.findViewById(R.id.favorite);
        mHolder.webView = (WebView) rootView.findViewById(R.id.webView);
        mHolder.categories = (FlowLayout) rootView.findViewById(R.id.tags);
        mHolder.imagePlace = rootView.findViewById(R.id.imagePlace);
        mHolder.imageCount = (TextView) rootView.findViewById(R.id.imageCount);
        mHolder.ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        mHolder.reviews = (TextView) rootView.findViewById(R.id.reviews);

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

        if (mArticle != null) {
            MenuItem shareItem = menu.findItem(R.id.action_share);
            // The share text is the title, a space, then the friendly URL.
            shareItem.setIntent(IntentUtil.buildShare(mArticle.getTitle() + " " + mArticle.getFriendlyUrl()));
            shareItem.setVisible(true);
        }
    }

    private void populateArticle() {
        // No article yet means fetching; onSuccess comes back here once one arrives.
        if (mArticle == null) {
            loadArticleFromWeb();
        } else {
            if (getActivity() != null) {
                // Rebuilding the menu lets onPrepareOptionsMenu see the article and fill in the
                // share item; the check covers a fragment no longer attached to an activity.
                getActivity().supportInvalidateOptionsMenu();
            }

            ArticleBind.bind(mHolder, mArticle);
            mIsViewPopulated = true;
        }
    }

    private void loadArticleFromWeb() {
        // Asks for a single article by id.
        mRequest = new ClientRequest.Builder(ArticleResult.class)
                .id(this.getArticleId())
                .create();
        mRequest.setRequestListener(this);
        mRequest.asyncGet();
    }

    @Override
    public void onSuccess(BaseResult result) {
        // Unchecked cast; the request was built for ArticleResult.
        List<Article> articles = (List<Article>) result.getResults();
        // An empty result leaves mArticle null and the view unpopulated; populating then would only
        // start another fetch, and keep doing so while the server returns nothing.
        mArticle = (articles != null && !articles.isEmpty()) ? articles.get(0) : null;
        if (mArticle != null)
            populateArticle();
    }

    @Override
    public void onFail(Throwable exception) {
        // A failed fetch leaves the view unbound and shows an error dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.something_wrong_happened_try_again_later)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onCancel() {
    }
}
