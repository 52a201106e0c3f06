package com.renrotia.boxspring.util;

import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.util.PropertyPlaceholderHelper.PlaceholderResolver;

/**
 * Resolves ${...} placeholders from system properties only.
 */
public class GentleSystemPropertyUtils {

    /**
     * The false flag makes an unresolvable placeholder throw rather than stay in the text; ":"
     * separates a default, as in "${stage:dev}".
     */
    private static final PropertyPlaceholderHelper HELPER = new PropertyPlaceholderHelper("${", "}", ":", false);

    private static final PlaceholderResolver SYSTEM_PROPERTIES = new PlaceholderResolver() {
        public String resolvePlaceholder(String placeholderName) {
            // An unset property yields null, which the helper treats as unresolved.
            return System.getProperty(placeholderName);
        }
    };

    private GentleSystemPropertyUtils() {
    }

    /**
     * "spring-${stage}/" with stage=dev gives "spring-dev/". A placeholder with no system property
     * and no default throws IllegalArgumentException, which callers catch to skip the location.
     */
    public static String resolvePlaceholders(String text) {
        return HELPER.replacePlaceholders(text, SYSTEM_PROPERTIES);
    }

}
