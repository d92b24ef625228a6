/*
 * This base fragment shows one paged, sortable list of a single module type fetched through a
 * ClientRequest. The constructor resolves T against the concrete subclass to pick an empty-state
 * icon and the sort orders T supports. onCreate drops orders that cannot apply, onCreateView
 * builds the list, empty view, pagination helper and sort box, and onViewCreated sends the first
 * request. Results flow into onSuccess, onFail or onCancel, further pages come through loadPage,
 * and picking a sort clears the rows and fetches again. Subclasses supply the request and the
 * adapter.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.Constants;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.widget.CustomDropBox;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.Logger;
import com.garbetra.util.PaginationHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.tasmanianfoodguide.R;

import java.util.List;
import java.util.Map;

public abstract class GenericResultFragment<T extends Module> extends Fragment implements PaginationHelper.OnPaginationListener,
        RequestListener<BaseResult<T>>, AdapterView.OnItemClickListener, CustomDropBox.OnItemSelectionListener {

    /**
     * Field initializers run before the constructor body, so this map is already filled when the
     * constructor reads it to choose resEmptyId.
     */
    private Map<Class<? extends Module>, Integer> mEmptyIconMap = buildEmpty();
    private final int resEmptyId;
    private ClientRequest mRequest;
    private ModuleAdapter<T> mAdapter;
    private ListView mListView;
    private PaginationHelper mHelper;
    private EmptyViewHandle mEmptyHandler;
    private OnModuleSelectionListener mListener;
    private CustomDropBox mSortDropBox;
    private CharSequence[] mSortLabels;
    /**
     * One index into both mSortLabels and mOrderBys; setUpOrderAdapter filters the two arrays
     * together so the same index names the same order in each.
     */
    private int mSortIndex = 0;
    private OrderBy[] mOrderBys;
    private Class<T> mClass;
    /**
     * The list parent's top margin as inflated, saved so showSort can put it back after hideSort
     * sets it to zero.
     */
    private int listTopMargin;
    /**
     * Null until onItemSelected sets it, then kept, so a recreated view requests again with the
     * last chosen order.
     */
    private OrderBy mOrderBy;


    public GenericResultFragment() {
        // The anonymous TypeToken resolves T against the runtime subclass, so this works when a
        // subclass binds T to a concrete class.
        TypeToken<T> type = new TypeToken<T>(getClass()) {
        };
        mClass = (Class) type.getType();

        // For example, with T as Deal this gives ic_deals_off; any class not in the map falls back
        // to ic_star_off.
        resEmptyId = mEmptyIconMap.containsKey(mClass) ? mEmptyIconMap.get(mClass) : R.drawable.ic_star_off;
        try {
            // Needs a no-argument constructor on T; if reflection throws, mOrderBys stays null,
            // which setUpOrderAdapter counts as zero orders.
            T instance = mClass.newInstance();
            mOrderBys = instance.getSortSupported();

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static Map<Class<? extends Module>, Integer> buildEmpty() {
        Map<Class<? extends Module>, Integer> map = Maps.newHashMap();

        map.put(Listing.class, R.drawable.ic_business_off);
        map.put(Deal.class, R.drawable.ic_deals_off);
        map.put(Article.class, R.drawable.ic_articles_off);
        map.put(Classified.class, R.drawable.ic_classifieds_off);
        map.put(Event.class, R.drawable.ic_calendar_off);

        return map;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is optional; without it, clicks still reach the protected onItemClick hook.
        if (activity instanceof OnModuleSelectionListener) {
            this.mListener = (OnModuleSelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused each time the view is recreated.
        mAdapter = getAdapter();
        setUpOrderAdapter();
    }

    private void setUpOrderAdapter() {
        int size = mOrderBys != null ? mOrderBys.length : 0;

        if (size != 0) {
            List<CharSequence> labels = Lists.newArrayList();
            List<OrderBy> orders = Lists.newArrayList();

            // Example: with orders [A, Distance] and no known location, labels get only A's label
            // and mOrderBys becomes [A], so index 0 means A in both arrays.
            for (OrderBy orderBy : mOrderBys) {
                // Sorting by distance needs a known location
                if (OrderBy.Distance.equals(orderBy) && ClientRequest.MY_LOCATION == null)
                    continue;

                // getActivity() is set here because onCreate runs after onAttach.
                labels.add(Constants.getLabelByOrderBy(getActivity(), orderBy));
                orders.add(orderBy);
            }

            mSortLabels = new CharSequence[labels.size()];
            labels.toArray(mSortLabels);
            // The filtered array replaces the original so drop-box positions index it directly.
            mOrderBys = orders.toArray(new OrderBy[orders.size()]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A request that onPause cancelled before its result arrived is sent again.
        if (mRequest != null && mRequest.resume()) {
            mHelper.setLoadingVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling here stops a late callback from touching views after the fragment leaves the
        // foreground; onResume sends it again if its result had not arrived.
        if (mRequest != null) {
            mRequest.pause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_result_generic, container, false);
        View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
        ((ImageView) emptyView.findViewById(R.id.image)).setImageResource(resEmptyId);
        ((TextView) emptyView.findViewById(R.id.text)).setText(R.string.no_results_found);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mEmptyHandler = new EmptyViewHandle(mListView, emptyView);
        mHelper = new PaginationHelper(mListView, this);
        // A recreated view loads again from the first page, so rows kept from before are dropped.
        mAdapter.clean();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);


        // Read before onViewCreated calls hideSort, which zeroes this margin.
        listTopMargin = getListLayoutParams().topMargin;
        AQuery aQuery = new AQuery(rootView);

        mSortDropBox = (CustomDropBox) aQuery.id(R.id.orderSelection).getView();
        mSortDropBox.setItems(mSortLabels, mSortIndex);
        mSortDropBox.setLabel(getString(R.string.order_by) + " " + mSortLabels[mSortIndex]);
        mSortDropBox.setLabelGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mSortDropBox.setOnItemSelectionListener(this);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh request is built for each new view, and onPause and onResume work on whichever
        // one is current.
        mRequest = this.buildRequest();
        mRequest.setOrderBy(mOrderBy);
        mRequest.setRequestListener(this);
        mRequest.asyncGet();
        mHelper.setLoadingVisibility(true);

        // Progress shows until the first result; the sort box stays hidden until at least two rows
        // are loaded.
        mEmptyHandler.displayProgressView();
        hideSort();

    }

    /**
     * Empty default hook for subclasses, called before the selection listener is told.
     */
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, T module) {

    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A null item still reaches the hook, but the listener hears only about non-null modules.
        T module = mAdapter.getItem(position);
        onItemClick(adapterView, view, position, module);
        if (mListener != null && module != null)
            mListener.onModuleSelected(position, module);
    }

    /**
     * Called by PaginationHelper with the page number it wants next.
     */
    @Override
    public void loadPage(int page) {
        mRequest.asyncGet(page);
        mHelper.setLoadingVisibility(true);
    }

    @Override
    public void onSuccess(BaseResult<T> result) {
        mEmptyHandler.displayEmptyView();
        // The helper gets the total and the page size so it can work out whether another page
        // exists.
        mHelper.setResultNumbers(result.getTotalResults(), result.getResultsPerPage());
        mHelper.setLoadingVisibility(false);
        List<T> modules = result.getResults();
        // Rows are appended, so each page adds to the earlier ones; only onItemSelected and
        // onCreateView clear them.
        mAdapter.addAll(modules);
        // With distance order the whole adapter is sorted again, pages loaded earlier included.
        if (OrderBy.Distance.equals(mOrderBy)) {
            mAdapter.orderByDistance();
        }

        mAdapter.notifyDataSetChanged();

        // The sort box appears only with two or more rows; with zero or one it stays hidden.
        if (mAdapter.getCount() > 1) {
            showSort();
        }
    }


    @Override
    public void onFail(Throwable throwable) {
        mEmptyHandler.displayEmptyView();
        Logger.e(throwable.getMessage(), throwable);
        mHelper.setLoadingVisibility(false);

        showError(getString(R.string.something_wrong_happened_try_again_later));

        // Rows from pages loaded earlier can still be present after a failed page, so the same
        // two-row rule applies.
        if (mAdapter.getCount() > 1) {
            showSort();
        }

    }

    private void showError(String msg) {
        new AlertDialog.Builder(getActivity()).setMessage(msg).setNeutralButton(R.string.ok, null).show();
    }

    protected abstract ClientRequest buildRequest();

    protected abstract ModuleAdapter<T> getAdapter();


    protected void setTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
    }

    protected void setSubtitle(CharSequence subtitle) {
        ActionBar actionBar = getActionBar();
        actionBar.setSubtitle(subtitle);
    }


    /**
     * The host activity must be an ActionBarActivity, or this cast throws ClassCastException.
     */
    protected ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Hiding the box and zeroing the top margin lets the list's parent take the space the box
     * used.
     */
    private void hideSort() {

        mSortDropBox.setVisibility(View.GONE);

        FrameLayout.LayoutParams lp = getListLayoutParams();

        lp.topMargin = 0;

        ((View) (mListView.getParent())).setLayoutParams(lp);
    }

    private void showSort() {
        mSortDropBox.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams lp = getListLayoutParams();

        lp.topMargin = listTopMargin;

        ((View) (mListView.getParent())).setLayoutParams(lp);
    }

    /**
     * The list's parent must sit in a FrameLayout, since its layout params are cast to
     * FrameLayout.LayoutParams.
     */
    private FrameLayout.LayoutParams getListLayoutParams() {
        return (FrameLayout.LayoutParams) ((View) mListView.getParent()).getLayoutParams();
    }

    @Override
    public void onCancel() {
        mHelper.setLoadingVisibility(false);
    }

    /**
     * The request and adapter are reset before the pending fetch is cancelled and page one is
     * asked for again, so the cleared list is refilled in the new order.
     */
    @Override
    public void onItemSelected(int position) {
        mSortIndex = position;
        mSortDropBox.setLabel(getString(R.string.order_by).trim() + " " + mSortLabels[mSortIndex]);
        mOrderBy = mOrderBys[mSortIndex];
        mRequest.setOrderBy(mOrderBy);
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        mRequest.cancel();
        mRequest.asyncGet();
        mEmptyHandler.displayProgressView();
    }
}
