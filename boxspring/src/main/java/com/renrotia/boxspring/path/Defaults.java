package com.renrotia.boxspring.path;

import com.renrotia.boxspring.util.GentleSystemPropertyUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

class Defaults {

    /**
     * Order counts: roots are loaded in this order, so more specific environment locations
     * override the general one.
     */
    private static final List<String> CONFIG_LOCATIONS = Arrays.asList(//
            "classpath*:META-INF/spring/", //
            "classpath*:META-INF/spring-${application}/", //
            "classpath*:META-INF/spring-${stage}/", //
            "classpath*:META-INF/spring-${mtvi.server.stage}/", //
            "classpath*:META-INF/spring-${instance}/", //
            "classpath*:META-INF/spring-${mtvi.server.instance}/", //
            "classpath*:META-INF/spring-${stage}-${instance}/", //
            "classpath*:META-INF/spring-${mtvi.server.stage}-${mtvi.server.instance}/" //
    );

    private static final String[] FILE_NAMES = { "applicationContext.xml" };

    /**
     * Provides a convention-over-configuration set of root resources that can be included in your own path definitions.
     * <p>
     * This set of resources includes the following locations (in the following order), should they exist:
     * <ul>
     * <li>META-INF/spring/</li>
     * <li>META-INF/spring-${application}/</li>
     * <li>META-INF/spring-${stage}/</li>
     * <li>META-INF/spring-${mtvi.server.stage}/</li>
     * <li>META-INF/spring-${instance}/</li>
     * <li>META-INF/spring-${mtvi.server.instance}/</li>
     * <li>META-INF/spring-${stage}-${instance}/</li>
     * <li>META-INF/spring-${mtvi.server.stage}-${mtvi.server.instance}/</li>
     * </ul>
     * Locations whose placeholders cannot be resolved or that cannot be read are skipped. The set of locations uses the
     * <i>application</i> system property as well as both the new and legacy stage and instance system properties to
     * specify environment-specific resources.
     *
     * @return the default set of root resources to register in the path hierarchy
     */
    static Resource[] getDefaultRootResources() {
        // A LinkedHashSet keeps the order of first appearance and drops a resource matched by more
        // than one location, for example when stage and legacy stage resolve to the same value.
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        LinkedHashSet<Resource> resources = new LinkedHashSet<Resource>();
        for (String location : CONFIG_LOCATIONS) {
            try {
                // An unresolved placeholder or an unreadable location is skipped rather than
                // failing the whole set; with nothing found the result is an empty array.
                resources.addAll(Arrays.asList(resolver.getResources(GentleSystemPropertyUtils.resolvePlaceholders(location))));
            } catch (IOException e) {
                // ignore
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        return resources.toArray(new Resource[0]);
    }

    /**
     * Provides a convention-over-configuration set of file names that can be loaded from a registered root resource in
     * the path hierarchy.
     * <p>
     * This set of file names includes, in the following order, should they exist:
     * <ul>
     * <li>applicationContext.xml</li>
     * </ul>
     *
     * @return the default set of {@link #getDefaultRootResources() root resource}-relative file names to load as part
     *         of the path hierarchy
     */
    static String[] getDefaultFileNames() {
        // The shared array is returned as it is, so callers that change it change the defaults for
        // everyone.
        return FILE_NAMES;
    }

}
