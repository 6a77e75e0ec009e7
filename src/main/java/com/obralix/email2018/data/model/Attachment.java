/*
 * Plain holder of one attachment's name, size, thumbnail and content location. Being Serializable,
 * it can be put in an Intent extra or a Bundle.
 */
package com.obralix.email2018.data.model;

import java.io.Serializable;

/**
 * A file attached to a mail: on the server its id is its position among the mail's attachments;
 * localPath or uri tell where its content is on the device.
 */
public class Attachment implements Serializable {
    public String id;
    public String name;
    public String localPath;
    public String thumbnail;
    /**
     * When this is zero or less, AttachFilesAdapter measures the file at localPath instead.
     */
    public long size;
    private String uri;

    public long getSize() {
        return size;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
