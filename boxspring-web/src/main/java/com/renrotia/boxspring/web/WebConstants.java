/*
 * Holds the init parameter names and conventional default config locations shared by the servlet,
 * listener and context. DEFAULT_CONFIG_LOCATIONS joins nine locations with commas; when
 * PathedXmlWebApplicationContext uses them, their placeholders are resolved per location.
 */
package com.renrotia.boxspring.web;

import java.util.Arrays;

import org.springframework.util.StringUtils;

class WebConstants {

    // Init params
    static final String OBJECT_NAME_POSTFIX_INIT_PARAM = "jmx.context.name";
    /**
     * Names an init parameter whose comma-separated locations are appended after the configured
     * ones.
     */
    static final String EXTRA_CONFIG_LOCATIONS_PARAM = "additionalContextConfigLocations";

    // Convention defaults
    static final String DEFAULT_CONFIG_LOCATIONS = StringUtils.collectionToCommaDelimitedString(Arrays.asList(
            "classpath*:META-INF/spring/",
            "classpath*:META-INF/spring-${application}/",
            "/WEB-INF/",
            "classpath*:META-INF/spring-${stage}/",
            "classpath*:META-INF/spring-${mtvi.server.stage}/",
            "classpath*:META-INF/spring-${instance}/",
            "classpath*:META-INF/spring-${mtvi.server.instance}/",
            "classpath*:META-INF/spring-${stage}-${instance}/",
            "classpath*:META-INF/spring-${mtvi.server.stage}-${mtvi.server.instance}/"));
}
