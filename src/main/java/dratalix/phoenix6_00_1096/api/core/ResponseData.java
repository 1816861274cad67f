package dratalix.phoenix6_00_1096.api.core;

import org.apache.http.HttpEntity;

/**
 * Mutable holder for one HTTP response: body text, success flag, URL, location and entity. A new
 * instance has null fields and successful false. Setters store values as given, with no checks and
 * no synchronization.
 */
public class ResponseData {

    private String content;
    private boolean successful;
    private String url;
    private String location;
    private HttpEntity entity;

    public ResponseData() {
    }

    /**
     * Returns the entity
     *
     * @return entity
     * entity
     */
    public HttpEntity getEntity() {
        return entity;
    }

    /**
     * Sets the entity
     *
     * @param entity Entity the Http response entity
     */
    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    /**
     * Returns the content
     *
     * @return content
     * contents
     */
    public String getContent() {
        return content;
    }

    /**
     * Sets the content
     *
     * @param content contents
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the response success status
     *
     * @return isSuccessful
     * Response is success or not
     */
    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Sets the response success status
     *
     * @param successful true / false
     */
    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
