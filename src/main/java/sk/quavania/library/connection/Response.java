/*
 * Immutable record tying a status code and body to the Request it answers; Connection passes
 * getRequest to remove the matching pending entry.
 */
package sk.quavania.library.connection;

/**
 * What came back for a request: the HTTP status code (0 when no connection was made) and the body
 * text, or the error body for an error status.
 */
public class Response {

    private Request request;
    private int statusCode;
    private String body;

    public Response(Request request, int statusCode, String body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

    public Request getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

}
