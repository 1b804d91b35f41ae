/*
 * A plain mutable holder of two strings with getters and setters; both stay null until set, and
 * nothing checks them.
 */
package tools.app.allvideodownloader.model;

/**
 * One saved video: its file name as listed and its full path.
 */
public class VideoItem {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
