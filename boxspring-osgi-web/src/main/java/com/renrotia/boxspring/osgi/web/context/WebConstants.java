/*
 * Holds the web class root and the default config locations shared by the context loader and the
 * dispatcher servlet.
 */
package com.renrotia.boxspring.osgi.web.context;

import java.util.Arrays;

import org.springframework.util.StringUtils;

public class WebConstants {
    public static final String CLASS_ROOT = "/WEB-INF/classes";
    /**
     * Joined into one comma-separated string, which the context's setConfigLocation splits back in
     * this order; each ${...} placeholder is resolved from system properties separately for each
     * location.
     */
    public static final String DEFAULT_CONFIG_LOCATIONS = StringUtils.collectionToCommaDelimitedString(Arrays.asList(new String[] {
            "/WEB-INF/classes/META-INF/spring/",
            "/WEB-INF/classes/META-INF/spring-${application}/",
            "/WEB-INF/",
            "/WEB-INF/classes/META-INF/spring-${stage}/",
            "/WEB-INF/classes/META-INF/spring-${mtvi.server.stage}/",
            "/WEB-INF/classes/META-INF/spring-${instance}/",
            "/WEB-INF/classes/META-INF/spring-${mtvi.server.instance}/",
            "/WEB-INF/classes/META-INF/spring-${stage}-${instance}/",
            "/WEB-INF/classes/META-INF/spring-${mtvi.server.stage}-${mtvi.server.instance}/"}));
}
