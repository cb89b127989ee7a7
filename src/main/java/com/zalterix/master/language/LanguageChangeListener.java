/*
 * Callback contract for being told the stored language code has changed.
 */
package com.zalterix.master.language;

public interface LanguageChangeListener {
    void onLanguageChanged(String languageCode);
}
