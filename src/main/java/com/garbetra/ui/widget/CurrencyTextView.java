/*
 * Shows the configured currency symbol as the view's text, read once when the view is built.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.util.ConfigurationManager;

/**
 * Simple class to get currency defined from user configuration
 *
 * @see com.garbetra.util.ConfigurationManager
 */
public class CurrencyTextView extends TintedTextView {

    public CurrencyTextView(Context context) {
        this(context, null);
    }

    public CurrencyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrencyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Used in the layout editor and whenever no configuration can be restored.
        String currency = "$";
        if (!isInEditMode()) {
            ConfigurationManager manager = ConfigurationManager.from(context);
            // Guards against a null manager before restoring the configuration.
            Configuration configuration = manager != null ? manager.restore() : null;
            if (configuration != null) {
                currency = configuration.getCurrency();
            }
        }
        setText(currency);
    }
}
