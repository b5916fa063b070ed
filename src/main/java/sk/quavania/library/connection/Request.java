/*
 * Serializable holder: the constructors set URL, method and optional content, and header params
 * are added afterwards. The id fixed at construction is the only basis of equals and hashCode.
 */
package sk.quavania.library.connection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * One HTTP call: URL, method (ConnectionManager.METHOD_*), body content and header params. It
 * travels to RequestService inside an Intent and across recreation inside a Bundle, so what comes
 * back may be a copy: equality rests on an id made once, when the request is created.
 */
public class Request implements Serializable {

    /**
     * A random UUID string that is final and not transient, so serialized copies carry it; two
     * requests for the same URL are still unequal.
     */
    private final String id = UUID.randomUUID().toString();

    private String url;
    private String method;
    private String content;
    private HashMap<String, String> headerParams = new HashMap<>();

    public Request(String url, String method) {
        // Content is null for a request without a body, such as the GET in the example.
        this(url, method, null);
    }

    public Request(String url, String method, String content) {
        this.url = url;
        this.method = method;
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the map itself, so changes made through it change this request's headers.
     */
    public HashMap<String, String> getHeaderParams() {
        return headerParams;
    }

    public void addHeaderParam(String key, String value) {
        headerParams.put(key, value);
    }

    /**
     * putAll: keys already present take the new values.
     */
    public void addHeaderParams(HashMap<String, String> params) {
        headerParams.putAll(params);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Request && id.equals(((Request) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
