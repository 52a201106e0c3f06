package com.renrotia.boxspring.path;

/**
 * Autowired by type with a PathManager, of which the context holds no bean.
 */
public class PathManagerConsumer {

    private PathManager pathManager;

    public PathManager getPathManager() {
        return pathManager;
    }

    /**
     * Filled by autowiring from the bean at "/com/renrotia/boxspring/path/pathManager".
     */
    public void setPathManager(PathManager pathManager) {
        this.pathManager = pathManager;
    }

}
