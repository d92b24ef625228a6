/*
 * Shows the about screen from the About section of the stored app configuration. onCreateView
 * inflates the layout, fills the image and description, and wires email, phone and website buttons
 * that hand the stored values to IntentUtil. Each of these parts is hidden when its value fails a
 * check.
 */
package com.garbetra.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.model.About;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.IntentUtil;
import com.tasmanianfoodguide.R;

/***
 * Main About Us fragment for show the basic information about the app and
 * offer contact options.
 *
 */
public class AboutFragment extends Fragment {

    /**
     * Restores the saved Configuration through ConfigurationManager for the current activity on
     * every call; onCreateView calls it once per view creation.
     */
    private About getAbout() {
        ConfigurationManager manager = ConfigurationManager.from(getActivity());
        Configuration conf = manager.restore();

        return conf.getAbout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // Declared final so the click listeners below can capture it; they read their values from
        // this same object at click time.
        final About about = getAbout();

        AQuery aq = new AQuery(rootView);

        // URLUtil.isValidUrl is false for null or non-URL text, and in that case the whole image
        // area is removed rather than left empty.
        if (URLUtil.isValidUrl(about.getImage())) {
            aq.id(R.id.imagePlace).visible();
            aq.id(R.id.aboutImage).image(about.getImage(), App.imageOpts);
        } else {
            aq.id(R.id.imagePlace).gone();
        }

        aq.id(R.id.aboutDescription).text(about.getText(), true);
        aq.id(R.id.aboutEmailButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.sendEmail(getActivity(), about.getEmail());
            }
        });

        // The email button stays only when an address is set and matches the platform's email pattern.
        if (about.getEmail() == null || !Patterns.EMAIL_ADDRESS.matcher(about.getEmail()).matches()) {
            aq.id(R.id.aboutEmailButton).gone();
        }

        aq.id(R.id.aboutPhoneButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.openDial(getActivity(), about.getPhone());
            }
        });

        // TextUtils.isEmpty is true for both null and an empty string, so the phone button is
        // hidden in either case.
        if (TextUtils.isEmpty(about.getPhone())) {
            aq.id(R.id.aboutPhoneButton).gone();
        }

        aq.id(R.id.aboutWebsiteButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.openUrl(getActivity(), about.getWebsite());
            }
        });

        if (!URLUtil.isValidUrl(about.getWebsite())) {
            aq.id(R.id.aboutWebsiteButton).gone();
        }

        return rootView;
    }
}
