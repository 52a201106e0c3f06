package com.renrotia.boxspring.osgi.web.extender.internal;

import org.osgi.framework.Bundle;
import org.springframework.osgi.web.deployer.support.DefaultContextPathStrategy;

/**
 * Converts encoded slashes ("%2F") in the context path produced by the DefaultContextPathStrategy back to slashes.
 */
public class SubdirHandlingContextPathStrategy extends DefaultContextPathStrategy {

    @Override
    public String getContextPath(final Bundle bundle) {
        // For example, "a%2Fb" becomes "a/b", so a context path can span subdirectories.
        return super.getContextPath(bundle).replace("%2F", "/");
    }

}
