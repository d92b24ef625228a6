/*
 * Lists the categories of one module, or the subcategories of a given parent category, fetched
 * asynchronously from the API and shown in a ListView. The category result class passed to
 * newInstance selects what is requested, and an optional parent Category adds its id to the
 * request through fatherId. onViewCreated sends the request with this fragment as its listener.
 * onSuccess refills the mCategories list that backs the adapter, while failure or cancellation
 * switches to the empty view. Clicks go to the host activity with the category and the API
 * resource read from the result class's ApiResource annotation, and onResume sets the action bar
 * subtitle to the module's tab label.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.BaseCategoryResult;
import com.garbetra.lib.api.client.model.BlogCategoryResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.ClassifiedCategoryResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.DealCategoryResult;
import com.garbetra.lib.api.client.model.EventCategoryResult;
import com.garbetra.lib.api.client.model.ListingCategoryResult;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.adapter.CategoryAdapter;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EmptyViewHandle;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.tasmanianfoodguide.R;

import java.util.List;
import java.util.Map;

public class GenericCategoryFragment extends Fragment implements
        AdapterView.OnItemClickListener, RequestListener<BaseCategoryResult<?>> {

    public static final String ARG_CLASS = "arg:class";

    public static final String ARG_SHOULD_SHOW_COUNTS = "arg:should_show_counts";

    public static final String ARG_CATEGORY = "arg:category";

    /**
     * Static, so every instance shares it; it is filled once, from the Configuration restored on
     * first use, and reused afterwards.
     */
    private static final Map<String, String> mModuleNameMap = Maps.newHashMap();

    public static GenericCategoryFragment newInstance(Class<? extends BaseCategoryResult> cls,
                                                      boolean shouldShowCounts) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLASS, cls);
        // Stored as a serializable Boolean, which shouldShowCounts reads back with getBoolean.
        args.putSerializable(ARG_SHOULD_SHOW_COUNTS, shouldShowCounts);
        GenericCategoryFragment f = new GenericCategoryFragment();
        f.setArguments(args);
        return f;
    }

    public static GenericCategoryFragment newInstance(Class<? extends BaseCategoryResult> cls) {
        // Shows counts by default.
        return newInstance(cls, true);
    }

    /**
     * Variant with a parent category; the request is narrowed to that category's id.
     */
    public static GenericCategoryFragment newInstance(Class<? extends BaseCategoryResult> cls,
                                                      Category category, boolean shouldShowCounts) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLASS, cls);
        args.putParcelable(ARG_CATEGORY, category);
        args.putSerializable(ARG_SHOULD_SHOW_COUNTS, shouldShowCounts);
        GenericCategoryFragment f = new GenericCategoryFragment();
        f.setArguments(args);
        return f;
    }

    public static GenericCategoryFragment newInstance(Class<? extends BaseCategoryResult> cls,
                                                      Category category) {
        return newInstance(cls, category, true);
    }

    @SuppressWarnings("unchecked")
    public Class<? extends BaseCategoryResult> getCls() {
        return getArguments() != null ? (Class<? extends BaseCategoryResult>) getArguments().getSerializable(ARG_CLASS) : null;
    }

    public Category getCategory() {
        return getArguments() != null ? (Category) getArguments().getParcelable(ARG_CATEGORY) : null;
    }

    public boolean shouldShowCounts() {
        // Defaults to true both when arguments are missing and when the key was never set.
        return getArguments() != null ? getArguments().getBoolean(ARG_SHOULD_SHOW_COUNTS, true) : true;
    }

    /**
     * The adapter is built over this same list instance in onCreate, so onSuccess updates the
     * display by changing the list in place and notifying the adapter.
     */
    private final List<Category> mCategories = Lists.newArrayList();

    private CategoryAdapter mAdapter;

    private OnCategorySelectionListener mListener;

    private EmptyViewHandle mHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnCategorySelectionListener) {
            mListener = (OnCategorySelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new CategoryAdapter(getActivity(), mCategories);
        mAdapter.setShowCounts(shouldShowCounts());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Atualiza o subtitulo
        final ActionBar bar = ((ActionBarActivity) getActivity())
                .getSupportActionBar();
        // The subtitle is null when the result class is not one of the five mapped in
        // getModuleNameByLink, or when no configured tab has the matching link. This cast requires
        // the host to be an ActionBarActivity.
        bar.setSubtitle(getModuleNameByLink(getCls()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list_view, container,
                false);

        rootView.setBackgroundColor(getResources().getColor(R.color.app_bg));
        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        // Created here, before onViewCreated calls requestCategories, which uses it right away.
        mHandler = new EmptyViewHandle(listView);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Issued on every view creation; onSuccess replaces what mCategories held, so a recreated
        // view shows each category once.
        requestCategories();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mListener != null) {
            Class<? extends BaseCategoryResult> cls = getCls();
            ApiResource apiResource = cls.getAnnotation(ApiResource.class);
            // The resource is null when the result class has no ApiResource annotation.
            Resource resource = apiResource != null ? apiResource.value()
                    : null;
            // The position indexes mCategories directly, since the adapter was built over that
            // same list.
            Category cat = mCategories.get(position);
            mListener.onCategorySelected(position, cat, resource);
        }
    }

    private void requestCategories() {
        final ClientRequest.Builder builder = new ClientRequest.Builder(
                getCls());
        if (getCategory() != null) {
            // A parent category's id is passed through fatherId, so the request is scoped to that
            // parent.
            builder.fatherId(getCategory().getId());
        }
        final ClientRequest request = builder.create();
        request.setRequestListener(this);
        request.asyncGet();
        // The progress view is shown as soon as the asynchronous request is started, and the
        // listener callbacks change it later.
        mHandler.displayProgressView();
    }

    private String getModuleNameByLink(
            Class<? extends BaseCategoryResult> result) {

        if (mModuleNameMap.isEmpty()) {
            final Configuration config = ConfigurationManager.from(
                    getActivity()).restore();
            for (Tab tab : config.getTabs()) {
                mModuleNameMap.put(tab.getLink(), tab.getLabel());
            }
        }

        // Maps each known result class to a tab link and returns that tab's label. For example,
        // DealCategoryResult reads the label stored under deals, and any other class yields null.
        return result.equals(ListingCategoryResult.class) ? mModuleNameMap
                .get("listings") : result
                .equals(ClassifiedCategoryResult.class) ? mModuleNameMap
                .get("classifieds")
                : result.equals(EventCategoryResult.class) ? mModuleNameMap
                .get("events")
                : result.equals(DealCategoryResult.class) ? mModuleNameMap
                .get("deals")
                : result.equals(BlogCategoryResult.class) ? mModuleNameMap
                .get("blog") : null;
    }

    @Override
    public void onSuccess(BaseCategoryResult result) {
        final List<Category> categories = result.getResults();
        // A null result list leaves the previous categories and the adapter untouched.
        if (categories != null) {
            mCategories.clear();
            mCategories.addAll(categories);

            if (getCategory() != null) {
                // Tudo que tiver um sub-categories vai vir o primeiro
                // elemento chamado "View All", porem precisamos pegar o
                // nome da categoria selecionada.
                if (!mCategories.isEmpty()) {
                    final Category c = mCategories.get(0);
                    // Exact, case-sensitive match on the first row only. A matching row is flagged
                    // as view-all and takes the parent category's name.
                    if ("View All".equals(c.getName())) {
                        c.setViewAll(true);
                        c.setName(getCategory().getName());
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
        }
        // On success the progress view stays the list's empty view, so it shows only while the
        // list is empty; failure and cancel take it away.
        mHandler.displayProgressView();
    }

    @Override
    public void onFail(Throwable throwable) {
        // Failure and cancellation both end on the empty view.
        mHandler.displayEmptyView();
    }

    @Override
    public void onCancel() {
        mHandler.displayEmptyView();
    }

    /**
     * Interface para notificar a seleção de uma categoria da lista.
     */
    public static interface OnCategorySelectionListener {
        /**
         * Chamado quando uma categoria é selecionada na lista.
         *
         * @param position    posição do item selecionado.
         * @param category    a categoria selecionada.
         * @param apiResource o recurso da API usado para requisitar a lista.
         */
        void onCategorySelected(int position, Category category,
                                Resource apiResource);
    }
}
