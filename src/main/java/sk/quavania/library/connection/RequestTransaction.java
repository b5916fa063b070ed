/*
 * Holds the caller's id and a copy of the requests in the order given. equals and hashCode combine
 * both, so a serialized copy, whose requests keep their ids, still matches.
 */
package sk.quavania.library.connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Requests whose responses are delivered together, as one ResponseTransaction. The id is the
 * caller's own (transactionRid); equality rests on the requests, which keep their identity.
 */
public class RequestTransaction implements Serializable {

    private int id;
    private ArrayList<Request> requests;

    public RequestTransaction(int id, Request... requests) {
        this.id = id;
        // Copies the array into a new list, so later changes to the array do not reach the
        // transaction.
        this.requests = new ArrayList<>(Arrays.asList(requests));
    }

    public int getId() {
        return id;
    }

    public ArrayList<Request> getRequests() {
        return requests;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequestTransaction && id == ((RequestTransaction) o).id
                && requests.equals(((RequestTransaction) o).requests);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: id 3 with a list hash h gives 93 + h.
        return 31 * id + requests.hashCode();
    }

}
