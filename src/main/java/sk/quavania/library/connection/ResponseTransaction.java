/*
 * Collects the responses of one RequestTransaction as addResponse is called. getResponses returns
 * the live list, so callers see later additions and can change what was collected.
 */
package sk.quavania.library.connection;

import java.util.ArrayList;

/**
 * The responses to the requests of one RequestTransaction, in the order they arrived.
 */
public class ResponseTransaction {

    private RequestTransaction requestTransaction;
    private ArrayList<Response> responses = new ArrayList<>();

    public ResponseTransaction(RequestTransaction requestTransaction) {
        this.requestTransaction = requestTransaction;
    }

    public RequestTransaction getRequestTransaction() {
        return requestTransaction;
    }

    public void addResponse(Response response) {
        responses.add(response);
    }

    public ArrayList<Response> getResponses() {
        return responses;
    }

}
