/*
 * Reads the title and the photo list from the intent and shows the photos in a ViewPager that is
 * built in code and added to the default layout's container.
 */
package com.garbetra.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.ui.adapter.GalleryPagerAdapter;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;

/**
 * Pages through an item's photos (IntentUtil.openGallery).
 */
public class GalleryActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "extra:title";
    public static final String EXTRA_PHOTOS = "extra:photos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);

        ViewPager pager = new ViewPager(this);
        // A view without an id gets no saved state, so the id lets the pager's page survive
        // recreation.
        pager.setId(R.id.pager);
        pager.setAdapter(new GalleryPagerAdapter(pager, photos));
        ((ViewGroup) findViewById(R.id.container)).addView(pager);
    }
}
