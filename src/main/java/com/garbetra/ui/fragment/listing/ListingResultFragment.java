/*
 * Supplies the listing-specific parts of a search result list whose loading and display are
 * handled by GenericResultFragment: the adapter and the request. The arguments hold one of three
 * inputs: a category, a keyword with a location, or a ready list of listings. buildRequest turns
 * the first two inputs into a ClientRequest and sets a subtitle from the search terms. For a ready
 * list it returns null. The search menu action stacks a SearchFragment on top of this list.
 */
package com.garbetra.ui.fragment.listing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.listing.ListingAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.List;

public class ListingResultFragment extends GenericResultFragment<Listing>{

   public static final String ARG_CATEGORY = "arg:category";
   public static final String ARG_KEYWORD = "arg:keyword";
   public static final String ARG_LOCATION = "arg:location";
   /**
    * Key for a list of listings passed in directly instead of searched for.
    */
   public static final String ARG_LISTING_ARRAY = "arg:listing:array";

   public static ListingResultFragment newInstance(Category category){
      Bundle args = new Bundle();
      args.putParcelable(ARG_CATEGORY, category);

      ListingResultFragment f = new ListingResultFragment();
      f.setArguments(args);

      return f;
   }

   public static ListingResultFragment newInstance(String keyword, String location){
      Bundle args = new Bundle();
      args.putString(ARG_KEYWORD, keyword);
      args.putString(ARG_LOCATION, location);

      ListingResultFragment f = new ListingResultFragment();
      f.setArguments(args);

      return f;
   }

   /**
    * buildRequest returns null when this list is present, whatever other arguments exist.
    */
   public static ListingResultFragment newInstance(ArrayList<Listing> listings) {
      Bundle args = new Bundle();
      args.putParcelableArrayList(ARG_LISTING_ARRAY, listings);

      ListingResultFragment f = new ListingResultFragment();
      f.setArguments(args);

      return f;
   }

   /**
    * The getters read the arguments on every call. They return null when the arguments or the key
    * are missing.
    */
   public Category getCategory(){
      return getArguments() != null ? (Category)getArguments().getParcelable(ARG_CATEGORY) : null;
   }

   public String getKeyword(){
      return getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
   }

   public String getLocation(){
      return getArguments() != null ? getArguments().getString(ARG_LOCATION) : null;
   }

   public ArrayList<Listing> getListings(){
      return getArguments() != null ? getArguments().<Listing>getParcelableArrayList(ARG_LISTING_ARRAY) : null;
   }

   @Override
   public void onResume() {
      super.onResume();

      // The title is set on every resume, so it replaces any title set while another screen was
      // showing.
      getActivity().setTitle(R.string.search_results);
   }

   @Override
   protected ModuleAdapter<Listing> getAdapter() {
      return new ListingAdapter(getActivity());
   }

   @Override
   protected ClientRequest buildRequest() {
      ClientRequest request;

      if (getListings() != null) {
         request = null;
      } else {
         // The subtitle lists the search terms in the same order as the criteria are added below.
         List<CharSequence> subtitles = Lists.newArrayList();

         ClientRequest.Builder builder = new ClientRequest.Builder(ListingResult.class);

         // Each criterion that is present calls searchBy again. With a keyword and a location both
         // set, KEYWORD_WHERE is the last search type passed, after KEYWORD.
         if (getCategory() != null) {
            builder.searchBy(SearchBy.CATEGORY)
                    .categoryId(getCategory().getId());

            subtitles.add(getCategory().getName());
         }

         if (!TextUtils.isEmpty(getKeyword())) {
            builder.searchBy(SearchBy.KEYWORD)
                    .keyword(getKeyword());

            subtitles.add(getKeyword());
         }

         if (!TextUtils.isEmpty(getLocation())) {
            builder.searchBy(SearchBy.KEYWORD_WHERE)
                    .where(getLocation());

            subtitles.add(getLocation());
         }

         // The terms are joined with the R.string.in text, with spaces around it. For example, a
         // category and a location give "category in location" if that string is "in". No terms
         // give an empty subtitle.
         setSubtitle(TextUtils.join(" " + getString(R.string.in) + " ", subtitles));

         request = builder.create();
      }

      return request;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);

      inflater.inflate(R.menu.listing_result, menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean consume;

      switch (item.getItemId()) {
         case R.id.action_search:
            SearchFragment fragment = SearchFragment.newInstance(Listing.class);

            // The search fragment is added over the list in R.id.container and placed on the back
            // stack, so Back removes it and returns to these results.
            getFragmentManager().beginTransaction()
                  .add(R.id.container, fragment)
                  .addToBackStack(null)
                  .commit();

            consume = true;
            break;

         default:
            // Items this fragment does not handle are passed to the base class, and its answer is
            // returned unchanged.
            consume = super.onOptionsItemSelected(item);

      }
      return consume;
   }
}
