/*
 * Builds a context whose resources use the given locale and its layout direction, and also changes
 * the process-wide default locale.
 */
package ae.dranetra.dranetra.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity a base context whose resources use the session's language.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Locale.setDefault(newLocale);
        // A copy, so the configuration of the context passed in stays unchanged;
        // setLayoutDirection then picks right-to-left for locales such as Arabic.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        configuration.setLayoutDirection(newLocale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
