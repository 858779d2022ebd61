package dk.oblarel.ntapp.utils;

import java.util.Locale;

/**
 * Helper class for easy retrieval of preferred language
 */
public class LanguageHelper {

    /**
     * Gets preferred language based on current locale, defaults to English
     *
     * @return String language identifier
     */
    public static String getPreferredLanguage() {
        // Returns only "da" or "en". Any other locale, e.g. "de", gives "en".
        String language = Locale.getDefault().getLanguage();
        // If language is not Da, force English
        if (!language.equals("da")) {
            language = "en";
        }
        return language;
    }
}
