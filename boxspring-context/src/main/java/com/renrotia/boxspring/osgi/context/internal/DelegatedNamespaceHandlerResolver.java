/*
 * Chains Spring namespace handler resolvers. resolve asks each added resolver in insertion order
 * for the namespace URI, returns the first handler found and logs that resolver's name.
 */
package com.renrotia.boxspring.osgi.context.internal;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.NamespaceHandlerResolver;

/**
 * Asks each added namespace handler resolver in the order added; the first non-null handler wins.
 */
public class DelegatedNamespaceHandlerResolver implements NamespaceHandlerResolver {

    private static final Log logger = LogFactory.getLog(DelegatedNamespaceHandlerResolver.class);

    /**
     * Insertion order decides precedence, so a resolver added earlier shadows later ones for the
     * same URI. Adding an existing resolver again only updates its name.
     */
    private final Map<NamespaceHandlerResolver, String> resolvers = new LinkedHashMap<NamespaceHandlerResolver, String>();

    /**
     * The name only appears in log messages.
     */
    public void addNamespaceHandler(NamespaceHandlerResolver resolver, String resolverName) {
        resolvers.put(resolver, resolverName);
    }

    public NamespaceHandler resolve(String namespaceUri) {
        for (Map.Entry<NamespaceHandlerResolver, String> entry : resolvers.entrySet()) {
            // A runtime exception from a delegate propagates, and the remaining resolvers are
            // skipped.
            NamespaceHandler handler = entry.getKey().resolve(namespaceUri);
            if (handler != null) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Resolved namespace [" + namespaceUri + "] through " + entry.getValue());
                }
                return handler;
            }
        }
        // Null when no delegate knows the URI, which includes the case where none were added.
        return null;
    }

}
