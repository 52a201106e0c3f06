/*
 * Serves a bundle's own entries to the HttpService, picks their MIME types and lets every request
 * through security. Types come first from a MimeTypeService registered in the framework, if there
 * is one. Otherwise they come from a MimetypesFileTypeMap built at construction from the
 * META-INF/mime.types on this class's classpath plus any the bundle adds. Both the type lookups
 * and getResource retry a name after cutting it at the first ';' and then dropping a trailing '/',
 * so 'css/site.css;jsessionid=x' still resolves.
 */
package com.renrotia.boxspring.osgi.web.extender.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.sling.commons.mime.MimeTypeService;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpContext;
import org.springframework.util.StringUtils;

public class ResourceFindingHttpContext implements HttpContext {
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
    private static final String MIME_TYPE_SERVICE = "org.apache.sling.commons.mime.MimeTypeService";

    private Bundle bundle;
    private MimetypesFileTypeMap mimeTypesMap;

    private static final Log logger = LogFactory.getLog(ResourceFindingHttpContext.class);
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    public ResourceFindingHttpContext(final Bundle bundle) {
        this.bundle = bundle;

        // set up mime type map. first check the default version
        final InputStream is = this.getClass().getResourceAsStream("/META-INF/mime.types");
        // The default table must be on this class's classpath, because the stream is used and
        // closed without a null check.
        try {
            mimeTypesMap = new MimetypesFileTypeMap(is);
        } finally {
            try {
                is.close();
            } catch (final IOException e) {
            }
        }

        // then add any application specific mime types.
        final URL additionalTypes = bundle.getResource("/META-INF/mime.types");
        // The bundle's own table is added to the same map and extends the default entries.
        if (additionalTypes != null) {
            final String parsedTypes = toString(additionalTypes);
            // toString returns an empty string when reading fails, and this check skips that case.
            if (StringUtils.hasText(parsedTypes)) {
                mimeTypesMap.addMimeTypes(parsedTypes);
            }
        }
    }

    @Override
    public String getMimeType(final String name) {
        String mimeType = null;
        ServiceReference ref = null;
        String nameVariant = name;

        // try to get the MimeTypeService
        try {
            // A fresh reference is looked up on every call, so a MimeTypeService registered or
            // removed later takes effect without rebuilding this context.
            ref = bundle.getBundleContext().getServiceReference(MimeTypeService.class.getName());
            if (ref != null) {
                final MimeTypeService mimeTypeService = (MimeTypeService) bundle.getBundleContext().getService(ref);
                mimeType = mimeTypeService.getMimeType(nameVariant);

                // first try stripping off everything after a ';'. Only perform this if necessary.
                if (mimeType == null && nameVariant.contains(";")) {
                    // For example, 'a.js;v=2' becomes 'a.js'; the shortened name is kept for the
                    // slash step and for the table fallback.
                    nameVariant = nameVariant.substring(0, nameVariant.indexOf(";"));
                    mimeType = mimeTypeService.getMimeType(nameVariant);
                }

                // try stripping off a trailing slash
                if (mimeType == null && nameVariant.endsWith("/")) {
                    // Only this lookup uses the name without the slash; nameVariant itself keeps
                    // it.
                    mimeType = mimeTypeService.getMimeType(nameVariant.substring(0, nameVariant.length() - 1));
                }
            }
        } catch (final Throwable t) {
            if (logger.isDebugEnabled()) {
                logger.debug("Unable to use Sling MimeType Service", t);
            }
        } finally {
            // always unget the service.
            if (ref != null) {
                // Once a reference was found, it is released even when a lookup throws.
                bundle.getBundleContext().ungetService(ref);
            }
        }

        // fallback to using the tables
        if (mimeType == null) {
            mimeType = mimeTypesMap.getContentType(nameVariant);
            // The table answers application/octet-stream rather than null for unknown names, so
            // that value triggers the retries; if they fail as well, it is returned unchanged.
            if (DEFAULT_CONTENT_TYPE.equals(mimeType)) {
                // first try stripping off everything after a ';'. Only perform this if necessary.
                if (nameVariant.contains(";")) {
                    nameVariant = nameVariant.substring(0, nameVariant.indexOf(";"));
                    mimeType = mimeTypesMap.getContentType(nameVariant);
                }
                // try stripping off a trailing slash
                if (DEFAULT_CONTENT_TYPE.equals(mimeType) && nameVariant.endsWith("/")) {
                    mimeType = mimeTypesMap.getContentType(nameVariant.substring(0, nameVariant.length() - 1));
                }
            }
        }
        return mimeType;
    }

    @Override
    public URL getResource(final String name) {
        String nameVariant = name;

        // strip out leading '/' if necessary
        if (nameVariant.startsWith("/")) {
            // Bundle entries are looked up without the leading slash, so '/img/logo.png' becomes
            // 'img/logo.png'.
            nameVariant = nameVariant.substring(1);
        }

        // try the raw request
        URL res = bundle.getResource(nameVariant);

        // strip off everything after a ';' if necessary
        if (res == null && nameVariant.contains(";")) {
            nameVariant = nameVariant.substring(0, nameVariant.indexOf(";"));
            res = bundle.getResource(nameVariant);
        }

        // try stripping off a trailing slash
        if (res == null && nameVariant.endsWith("/")) {
            res = bundle.getResource(nameVariant.substring(0, nameVariant.length() - 1));
        }

        return res;
    }

    @Override
    public boolean handleSecurity(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // Every request is allowed, and no check is done here.
        return true;
    }

    /**
     * Reads the whole URL as text in 4096-char chunks using the platform default charset, and
     * returns an empty string after logging any I/O error.
     */
    private String toString(final URL additionalTypes) {
        InputStreamReader in = null;

        try {
            in = new InputStreamReader(additionalTypes.openStream());
            final StringWriter out = new StringWriter();
            final char[] buffer = new char[DEFAULT_BUFFER_SIZE];
            int n = 0;
            while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
            }

            return out.toString();
        } catch (final IOException e) {
            logger.error("Unable to load custom mime types from " + additionalTypes, e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }
        }
    }

}
