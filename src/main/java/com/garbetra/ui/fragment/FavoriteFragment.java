/*
 * Shows the user's saved favorites as swipeable tabs, one for each supported module that the
 * stored Configuration lists among its tabs. Three static tables tie things together: a tab's link
 * string maps to a Module class, that class maps to its list adapter class, and the same link maps
 * to the empty-state icon and text. onCreate fills FavFragmentPagerAdapter from the configuration
 * before any view exists, and onViewCreated binds that adapter to the ViewPager and the
 * SlidingTabLayout. Each page is a ModuleFavoriteFragment that builds its adapter by reflection,
 * reloads favorites from FavoriteUtil on a background task each time it resumes, and cancels that
 * task on pause.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.article.ArticleAdapter;
import com.garbetra.ui.adapter.classified.ClassifiedAdapter;
import com.garbetra.ui.adapter.deal.DealAdapter;
import com.garbetra.ui.adapter.event.EventAdapter;
import com.garbetra.ui.adapter.listing.ListingAdapter;
import com.garbetra.ui.widget.SlidingTabLayout;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.FavoriteUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.tasmanianfoodguide.R;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public class FavoriteFragment extends Fragment {

    /**
     * Mapeia a key que está no Configuration com o Module correspondente.
     */
    private static final Map<String, Class<? extends Module>> mFavoriteMap;

    /**
     * Mapeia a key que está no Configuration com o Text e Drawable que deve aparecer quando o
     * Favorite daquele Module estiver vazio.
     */
    private static final Map<String, Pair<Integer, Integer>> mEmptyMap;

    /**
     * Mapeia o Module correspondente com seu Adatpter.
     */
    private static final Map<Class<? extends Module>, Class<? extends ModuleAdapter>> mAdapterMap;

    static {
        // All three tables are built once, when the class loads, before any instance can read
        // them. mFavoriteMap and mEmptyMap are built with the same five keys, so a link found in
        // one is also found in the other.
        mAdapterMap = buildAdapterMap();
        mFavoriteMap = buildFavorites();
        mEmptyMap = buildEmpty();
    }

    /**
     * Each adapter class needs a public constructor that takes a Context, because
     * ModuleFavoriteFragment looks it up with getConstructor(Context.class).
     */
    private static Map<Class<? extends Module>, Class<? extends ModuleAdapter>> buildAdapterMap() {
        final Map<Class<? extends Module>, Class<? extends ModuleAdapter>> map =
                Maps.newHashMap();
        map.put(Listing.class, ListingAdapter.class);
        map.put(Deal.class, DealAdapter.class);
        map.put(Article.class, ArticleAdapter.class);
        map.put(Classified.class, ClassifiedAdapter.class);
        map.put(Event.class, EventAdapter.class);
        return map;
    }

    /**
     * Keys are matched exactly against Tab.getLink(), so a tab whose link differs in case or
     * spelling gets no favorites page.
     */
    private static Map<String, Class<? extends Module>> buildFavorites() {
        final Map<String, Class<? extends Module>> map = Maps.newHashMap();
        map.put("listings", Listing.class);
        map.put("deals", Deal.class);
        map.put("articles", Article.class);
        map.put("classifieds", Classified.class);
        map.put("events", Event.class);
        return map;
    }

    /**
     * Each pair holds the drawable id first and the string id second, the same order in which
     * addTab and newInstance take them.
     */
    private static Map<String, Pair<Integer, Integer>> buildEmpty() {
        final Map<String, Pair<Integer, Integer>> map = Maps.newHashMap();
        map.put("listings", new Pair<Integer, Integer>(R.drawable.ic_business_off,
                R.string.no_favorite_listing));
        map.put("deals",
                new Pair<Integer, Integer>(R.drawable.ic_deals_off, R.string.no_favorite_deal));
        map.put("articles",
                new Pair<Integer, Integer>(R.drawable.ic_articles_off, R.string.no_favorite_article));
        map.put("classifieds", new Pair<Integer, Integer>(R.drawable.ic_classifieds_off,
                R.string.no_favorite_classfied));
        map.put("events",
                new Pair<Integer, Integer>(R.drawable.ic_calendar_off, R.string.no_favorite_event));
        return map;
    }

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Created and filled in onCreate, so it already holds every tab when onViewCreated attaches it
     * to the pager.
     */
    private FavFragmentPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the child fragment manager because the page fragments live inside this fragment.
        mAdapter = new FavFragmentPagerAdapter(getChildFragmentManager());

        // A gente so tem os favoritos para os modulos que estiverem
        // setados no tab
        final ConfigurationManager manager = ConfigurationManager.from(getActivity());
        final Configuration conf = manager.restore();
        final List<Tab> tabs = conf.getTabs();
        // Pages follow the configuration's tab order and skip unmapped links. For example, tabs
        // linked listings, home and events give two pages, listings then events, each titled with
        // its own tab label.
        for (Tab tab : tabs) {
            if (mFavoriteMap.containsKey(tab.getLink())) {
                final Class<? extends Module> module = mFavoriteMap.get(tab.getLink());
                // Never null here, because the containsKey check above passed and mEmptyMap has
                // the same keys.
                final Pair<Integer, Integer> emptyPair = mEmptyMap.get(tab.getLink());
                final CharSequence title = tab.getLabel();
                mAdapter.addTab(title, module, emptyPair.first, emptyPair.second);
            }
        }
    }

    /**
     * Pager over the tab list that addTab builds; each page fragment is created from the module
     * class and empty-state ids stored in its Tab.
     */
    static class FavFragmentPagerAdapter extends FragmentPagerAdapter {
        static class Tab {
            Class<? extends Module> module;
            CharSequence title;
            int resEmptyDrawableId;
            int resEmptyStringId;

            Tab(CharSequence _title, Class<? extends Module> _module, int _resEmptyDrawableId,
                int _resEmptyStringId) {
                title = _title;
                module = _module;
                resEmptyDrawableId = _resEmptyDrawableId;
                resEmptyStringId = _resEmptyStringId;
            }
        }

        private final List<Tab> mTabs = Lists.newArrayList();

        public FavFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(CharSequence title, Class<? extends Module> module,
                           int _resEmptyDrawableId, int _resEmptyStringId) {
            mTabs.add(new Tab(title, module, _resEmptyDrawableId, _resEmptyStringId));
            // Notifies so that an attached ViewPager picks up the new count; in the shown code
            // tabs are added only in onCreate, before the pager is attached.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            final Tab tab = mTabs.get(position);
            // The position indexes mTabs directly, so it must be below getCount().
            return ModuleFavoriteFragment.newInstance(tab.module, tab.resEmptyDrawableId,
                    tab.resEmptyStringId);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        // Sets the offscreen limit to the page count, so every page stays alive while swiping
        // instead of being rebuilt. With five tabs the limit is five.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        //Bind the tabs to the ViewPager
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setSelectedIndicatorColors(EDirColorTheme.from(getActivity()).getColor(EDirColorTheme.Color.C1));
    }

    /**
     * One favorites list for a single Module type T. The module class and empty-state ids travel
     * in the fragment arguments, so they survive fragment recreation.
     */
    public static class ModuleFavoriteFragment<T extends Module> extends
            ListFragment {
        public static <E extends Module> ModuleFavoriteFragment<E> newInstance(
                Class<E> cls, int resEmptyDrawableId, int resEmptyStringId) {
            Bundle args = new Bundle();
            args.putSerializable("cls", cls);
            // The int ids are stored as boxed Integers, which the getInt calls below read back.
            args.putSerializable("drawable", resEmptyDrawableId);
            args.putSerializable("text", resEmptyStringId);
            ModuleFavoriteFragment<E> f = new ModuleFavoriteFragment<E>();
            f.setArguments(args);
            return f;
        }

        @SuppressWarnings("unchecked")
        Class<T> getModuleClass() {
            // Returns null when no arguments were set; the two id getters below return 0 in that
            // case.
            return getArguments() != null ? (Class<T>) getArguments()
                    .getSerializable("cls") : null;
        }

        int getEmptyDrawableId() {
            return getArguments() != null ? getArguments().getInt("drawable")
                    : 0;
        }

        int getEmptyStringId() {
            return getArguments() != null ? getArguments().getInt("text") : 0;
        }

        private OnModuleSelectionListener mListener;
        private ModuleAdapter<T> mAdapter;
        private FavoriteUtil mFavoriteUtil;
        private AsyncTask<Void, Void, List<T>> mLoadTask;
        private EmptyViewHandle mHandler;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Clicks are reported only when the host activity implements the listener; otherwise
            // mListener stays null and onListItemClick does nothing.
            if (activity instanceof OnModuleSelectionListener) {
                mListener = (OnModuleSelectionListener) activity;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mFavoriteUtil = new FavoriteUtil(getActivity());

            // Instancia o adapter do modulo pelo construtor que recebe um Context
            try {
                // Looks up the adapter class for this page's Module and calls its Context
                // constructor. Any reflection exception is printed and not rethrown.
                final Constructor<?> ctor = mAdapterMap.get(getModuleClass())
                        .getConstructor(Context.class);
                mAdapter = (ModuleAdapter<T>) ctor.newInstance(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // ListFragment's default view supplies the list with id android.R.id.list, which is
            // looked up below.
            View rootView = super.onCreateView(inflater, container,
                    savedInstanceState);

            // The empty-state view shows the per-module icon and text passed in through
            // newInstance.
            View emptyView = inflater.inflate(R.layout.custom_empty_view,
                    container, false);
            ((ImageView) emptyView.findViewById(R.id.image))
                    .setImageResource(getEmptyDrawableId());
            ((TextView) emptyView.findViewById(R.id.text))
                    .setText(getEmptyStringId());

            ListView listView = (ListView) rootView
                    .findViewById(android.R.id.list);
            listView.setDrawSelectorOnTop(true);

            // EmptyViewHandle switches the list between this empty view and a progress view, and
            // reloadData drives it through the load.
            mHandler = new EmptyViewHandle(listView, emptyView);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The adapter is attached here, once the list view exists, rather than in onCreate.
            setListAdapter(mAdapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            if (mListener != null) {
                // Passes the clicked position and the adapter's item at that position to the host.
                mListener.onModuleSelected(position, mAdapter.getItem(position));
            }
        }

        private void reloadData() {
            // A new load starts only when no task exists or the last one was cancelled. onPause
            // cancels the task, so each onResume that follows a pause reloads the list.
            if (mLoadTask == null || mLoadTask.isCancelled()) {
                mLoadTask = new AsyncTask<Void, Void, List<T>>() {
                    @Override
                    protected void onPreExecute() {
                        mHandler.displayProgressView();
                    }

                    @Override
                    protected List<T> doInBackground(Void... voids) {
                        // Runs off the main thread and reads every stored favorite of this page's
                        // Module class.
                        return mFavoriteUtil.getAll(getModuleClass());
                    }

                    @Override
                    protected void onPostExecute(List<T> list) {
                        mHandler.displayEmptyView();
                        // The adapter's contents go through clean before addAll, so each reload
                        // refills the list rather than adding to it; a null result adds nothing.
                        mAdapter.clean();
                        if (list != null) {
                            mAdapter.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                };
                mLoadTask.execute();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            reloadData();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Passing true may interrupt the background read. A cancelled AsyncTask does not run
            // onPostExecute, so the adapter is not touched after the pause.
            if (mLoadTask != null) {
                mLoadTask.cancel(true);
            }
        }
    }
}
