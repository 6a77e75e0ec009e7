/*
 * Serializable record of one picked gallery item. AllMediaActivity fills path and thumbnail with
 * the same file path and sets type to 1 for images and 2 for videos.
 */
package com.obralix.email2018.data.model;

import java.io.Serializable;

/** An image or video picked from the gallery. */
public class SelectedMedia implements Serializable {
    public String name;
    public String path;
    public String thumbnail;
    public int type;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }
}
