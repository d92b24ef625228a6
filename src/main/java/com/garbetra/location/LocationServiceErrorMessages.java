/*
 * Turns a location connection error code into a user-facing message from the app's string
 * resources. Codes 1 through 11 each select their own string, and any other value, including 0 or
 * a negative number, gets the unknown-error string. For example, 7 returns
 * connection_error_network. The class holds only this static method.
 */
package com.garbetra.location;

import android.content.Context;
import android.content.res.Resources;

import com.tasmanianfoodguide.R;

public class LocationServiceErrorMessages {

    /**
     * Private so the class is used only through its static method.
     */
    private LocationServiceErrorMessages() {
    }

    public static String getErrorString(Context context, int errorCode) {
        // Strings are read from the given context's resources, so the message follows that
        // context's current locale.
        Resources resources = context.getResources();
        String errorString;

        switch (errorCode) {
            case 1:
                errorString = resources.getString(R.string.connection_error_missing);
                break;
            case 2:
                errorString = resources.getString(R.string.connection_error_outdated);
                break;
            case 3:
                errorString = resources.getString(R.string.connection_error_disabled);
                break;
            case 4:
                errorString = resources.getString(R.string.connection_error_sign_in_required);
                break;
            case 5:
                errorString = resources.getString(R.string.connection_error_invalid_account);
                break;
            case 6:
                errorString = resources.getString(R.string.connection_error_needs_resolution);
                break;
            case 7:
                errorString = resources.getString(R.string.connection_error_network);
                break;
            case 8:
                errorString = resources.getString(R.string.connection_error_internal);
                break;
            case 9:
                errorString = resources.getString(R.string.connection_error_invalid);
                break;
            case 10:
                errorString = resources.getString(R.string.connection_error_misconfigured);
                break;
            case 11:
                errorString = resources.getString(R.string.connection_error_license_check_failed);
                break;
            default:
                // Also reached for codes above 11.
                errorString = resources.getString(R.string.connection_error_unknown);
        }

        return errorString;
    }
}
