/*
 * Formats user-facing text: plural quantity strings, an "expires in N days" label, and capitalised
 * month names in the default locale.
 */
package com.garbetra.util;

import android.content.Context;

import com.tasmanianfoodguide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    private static final long DAY = 86400000L;
    private static final long HOUR = 3600000L;

    /**
     * The MMMM pattern gives the full month name in the default locale as it was when the class
     * loaded.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("MMMM", Locale.getDefault());

    public static CharSequence plural(Context context, int pluralResId, int qtd) {
        // qtd both picks the plural form and fills the format argument, so 3 picks the "other"
        // form with 3 inserted.
        return context.getResources().getQuantityString(pluralResId, qtd, qtd);
    }

    public static CharSequence expires(Context context, Date endDate) {
        CharSequence text = null;
        if (context != null && endDate != null) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            int endHour = cal.get(Calendar.HOUR_OF_DAY);
            int endMin = cal.get(Calendar.MINUTE);
            int endSec = cal.get(Calendar.SECOND);

            // Zero time fields default to 23, 59 and 59
            if (endHour == 0) endHour = 23;
            if (endMin == 0) endMin = 59;
            if (endSec == 0) endSec = 59;

            cal.set(Calendar.HOUR_OF_DAY, endHour);
            cal.set(Calendar.MINUTE, endMin);
            cal.set(Calendar.SECOND, endSec);

            long now = System.currentTimeMillis();
            long end = cal.getTimeInMillis();

            // The long division truncates before round, so 47 hours left gives 1 day, and past
            // dates give zero or negative values.
            int daysExpire = Math.round((end - now) / DAY);
            text = plural(context, R.plurals.expire_in_N_days, daysExpire);
        }
        return text;
    }

    public static String getMonthName(int month) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Months arrive 1-based while Calendar uses 0-based. The day is set to 1 first so that on
        // the 31st, choosing February does not roll over into March.
        c.set(Calendar.MONTH, month - 1);
        StringBuilder sb = new StringBuilder(SDF.format(c.getTime()));
        // The first letter is upper-cased because some locales give month names in lower case.
        String aux = sb.substring(0, 1).toUpperCase();
        return sb.replace(0, 1, aux).toString();
    }
}
