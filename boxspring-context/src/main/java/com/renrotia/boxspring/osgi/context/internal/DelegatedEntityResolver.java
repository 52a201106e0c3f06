/*
 * Chains SAX entity resolvers. resolveEntity walks the added resolvers in insertion order, returns
 * the first non-null InputSource and logs the name of the resolver that answered.
 */
package com.renrotia.boxspring.osgi.context.internal;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Asks each added entity resolver in the order added; the first non-null source wins.
 */
public class DelegatedEntityResolver implements EntityResolver {

    private static final Log logger = LogFactory.getLog(DelegatedEntityResolver.class);

    /**
     * The LinkedHashMap keeps insertion order for the search. Adding a resolver that is already
     * present only replaces its name and keeps its original place.
     */
    private final Map<EntityResolver, String> resolvers = new LinkedHashMap<EntityResolver, String>();

    /**
     * The name only appears in log messages.
     */
    public void addEntityResolver(EntityResolver resolver, String resolverName) {
        resolvers.put(resolver, resolverName);
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        for (Map.Entry<EntityResolver, String> entry : resolvers.entrySet()) {
            // An exception from one resolver ends the search, and the later resolvers are not
            // asked.
            InputSource source = entry.getKey().resolveEntity(publicId, systemId);
            if (source != null) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Resolved entity [" + systemId + "] through " + entry.getValue());
                }
                return source;
            }
        }
        // With no resolvers, or none that match, the result is null, which tells a SAX parser to
        // use its default resolution.
        return null;
    }

}
