/*
 * Plain holder that fixture XML and the tests fill through its setters. setPath is the PathAware
 * callback through which a pathed container hands each instance its path, which the tests read
 * back with getPath.
 */
package com.renrotia.boxspring.path;

import java.util.List;
import java.util.Map;

/**
 * Bean of the test fixtures: a name, a list, a map, a reference and the path it was given.
 */
public class TestBean implements PathAware {

    private String name;
    private List<String> items;
    /**
     * Stays null unless a definition sets it, which the layered tests rely on.
     */
    private Map<String, String> entries;
    private Object ref;
    private Path path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public Map<String, String> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, String> entries) {
        this.entries = entries;
    }

    public Object getRef() {
        return ref;
    }

    public void setRef(Object ref) {
        this.ref = ref;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

}
