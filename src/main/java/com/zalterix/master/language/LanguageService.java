/*
 * Keeps the chosen explorer language code in shared preferences and tells registered listeners
 * about changes. saveLanguageCode compares the new code with the stored one through
 * Utils.isEqualsNotNull, calls the listeners when they differ, and then writes the code with
 * apply.
 */
package com.zalterix.master.language;

import android.content.SharedPreferences;

import com.zalterix.app.NVContext;
import com.zalterix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LanguageService {

    public static String KEY_EXPLORER_LANGUAGE = "key_explorer_language";
    SharedPreferences sharedPreferences;
    List<LanguageChangeListener> listeners;

    /**
     * Package-private, so it is built from this package, such as by the provider; the preferences
     * come from the context's "prefs" service.
     */
    LanguageService(NVContext context) {
        sharedPreferences = context.getService("prefs");
        listeners = new ArrayList<>();
    }

    public String getLanguage() {
        // Yields null until a code has been saved.
        return sharedPreferences.getString(KEY_EXPLORER_LANGUAGE, null);
    }

    public void saveLanguageCode(String code) {
        String oldLanguage = getLanguage();
        if (!Utils.isEqualsNotNull(oldLanguage, code)) {
            // Listeners run before the write below, so one that calls getLanguage still sees the
            // old code.
            for (int i = 0; i < listeners.size(); i ++) {
                listeners.get(i).onLanguageChanged(code);
            }
        }
        sharedPreferences.edit()
                .putString(KEY_EXPLORER_LANGUAGE, code)
                .apply();
    }

    public void registerLanguageChangeListener(LanguageChangeListener listener) {
        // Null is ignored; duplicates are kept, so a listener added twice is called twice, and one
        // unregister removes only one entry.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unRegisterLanguageChangeListener(LanguageChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
