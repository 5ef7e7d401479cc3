/*
 * Abstract base holding the fields that ContainerItem and FileItem share: object id, parent id,
 * title and content type. Browse results are delivered as lists of this type.
 */
package com.baidu.cyberplayer.dlna;

public abstract class ContentItem {
    /**
     * All four fields stay null until their setters run. Nothing here checks the ids or titles.
     */
    private ContentItem$ContentType contentType;
    private String objectId;
    private String parentId;
    private String title;

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public ContentItem$ContentType getContentType() {
        return this.contentType;
    }

    public void setContentType(ContentItem$ContentType contentType) {
        this.contentType = contentType;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
