/*
 * Exercises the request path end to end against a local HttpServer. A SimpleActivity screen issues
 * Requests and transactions, Host.runUntil hands the resulting service starts to RequestService,
 * and answers come back through onResponse and onResponseTransaction. The server echoes method,
 * path, body and selected headers, so assertions see what was actually sent. Further tests cover
 * delivery across pause, resume and recreation, static headers, file placeholders, and byte-order
 * mark skipping in ConnectionManager and UnicodeBOMInputStream.
 */
package sk.quavania.library.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sk.quavania.library.Host;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.utils.Const;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * This screen only collects what the library delivers, in arrival order, for the tests to
     * inspect.
     */
    public static class Screen extends SimpleActivity {
        final ArrayList<Response> responses = new ArrayList<>();
        final ArrayList<ResponseTransaction> transactions = new ArrayList<>();

        @Override
        public void onResponse(Response response) {
            responses.add(response);
        }

        @Override
        public void onResponseTransaction(ResponseTransaction responseTransaction) {
            transactions.add(responseTransaction);
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Counts completed answers, so a test can tell that a request reached the server even while
     * the paused screen has received nothing.
     */
    private final AtomicInteger served = new AtomicInteger();
    /**
     * Holds any /slow request in the handler until counted down, so one half of a transaction can
     * finish before the other.
     */
    private final CountDownLatch slow = new CountDownLatch(1);
    private ActivityController<Screen> controller;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        Host.createLibrary();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool lets a waiting /slow request sit without blocking the requests behind it.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        controller = Host.start(Screen.class);
        screen = controller.get();
    }

    @After
    public void tearDown() {
        // Releases a /slow handler that is still waiting before the server is stopped.
        slow.countDown();
        server.stop(0);
    }

    // Answers with what it read from the request, so a test sees what was sent.
    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] answer;
        // /missing gives 404 with a body, /bom gives a byte-order mark followed by "ok", and any
        // other path is echoed.
        if (path.endsWith("/missing")) {
            status = 404;
            answer = "no such thing".getBytes("UTF-8");
        } else if (path.endsWith("/bom")) {
            answer = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'o', 'k'};
        } else {
            if (path.endsWith("/slow")) {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Missing headers print as null, so "token=null" means no AuthorizationToken was sent
            // and "length=null" means no Content-Length was sent.
            answer = (exchange.getRequestMethod() + " " + path + " body=" + new String(body, "UTF-8")
                    + " static=" + exchange.getRequestHeaders().getFirst("X-Static")
                    + " token=" + exchange.getRequestHeaders().getFirst("AuthorizationToken")
                    + " length=" + exchange.getRequestHeaders().getFirst("Content-Length")).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
        // Incremented only after the answer is written, so the count covers fully served requests.
        served.incrementAndGet();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void getAndPostComeBackToTheScreen() throws Exception {
        screen.makeRequest(new Request(base + "/items", ConnectionManager.METHOD_GET));
        screen.makeRequest(new Request(base + "/items", ConnectionManager.METHOD_POST, "{\"name\":\"a\"}"));
        Host.runUntil(() -> screen.responses.size() == 2);

        ArrayList<String> bodies = new ArrayList<>();
        for (Response response : screen.responses) {
            assertEquals(200, response.getStatusCode());
            bodies.add(response.getBody());
        }
        // Every expected body ends in \r as the library returns it; the GET carries no body and no
        // Content-Length, while the POST body has 12 characters and 12 bytes.
        assertTrue(bodies.contains("GET /items body= static=null token=null length=null\r"));
        assertTrue(bodies.contains("POST /items body={\"name\":\"a\"} static=null token=null length=12\r"));
    }

    @Test
    public void transactionArrivesOnceWithBothResponses() throws Exception {
        screen.makeRequestTransaction(7, new Request(base + "/a", ConnectionManager.METHOD_GET),
                new Request(base + "/b", ConnectionManager.METHOD_GET));
        // Waits for both server answers and the delivered transaction, so the assertions run only
        // after both requests are done.
        Host.runUntil(() -> served.get() == 2 && !screen.transactions.isEmpty());
        Host.runUntil(() -> true);

        assertEquals(1, screen.transactions.size());
        ResponseTransaction transaction = screen.transactions.get(0);
        assertEquals(7, transaction.getRequestTransaction().getId());
        assertEquals(2, transaction.getResponses().size());
        // Responses that belong to a transaction come inside it and are not also delivered one by
        // one through onResponse.
        assertTrue(screen.responses.isEmpty());

        // The same transaction issued again comes back again, with its new responses only.
        screen.makeRequestTransaction(transaction.getRequestTransaction());
        Host.runUntil(() -> screen.transactions.size() == 2);
        assertEquals(2, screen.transactions.get(1).getResponses().size());
    }

    @Test
    public void responseWhilePausedArrivesOnResume() throws Exception {
        screen.makeRequest(new Request(base + "/later", ConnectionManager.METHOD_GET));
        // Pausing right after sending means the answer arrives while the screen cannot take it.
        controller.pause();
        Host.runUntil(() -> served.get() == 1);
        // Runs requests and the looper for about 300 ms after the answer, giving any delivery the
        // chance to happen while paused.
        waitAWhile();
        assertTrue(screen.responses.isEmpty());

        controller.resume();
        // The held response is handed over during resume itself, with no further looper run.
        assertEquals(1, screen.responses.size());
        assertEquals("GET /later body= static=null token=null length=null\r", screen.responses.get(0).getBody());
    }

    @Test
    public void transactionHalfDoneAtResumeWaitsForTheRest() throws Exception {
        // Both requests are issued while paused; /fast is answered and /slow stays held by the
        // latch.
        controller.pause();
        screen.makeRequestTransaction(1, new Request(base + "/fast", ConnectionManager.METHOD_GET),
                new Request(base + "/slow", ConnectionManager.METHOD_GET));
        Host.runUntil(() -> served.get() == 1);
        waitAWhile();
        controller.resume();
        // Resuming with only one of the two responses in must not deliver the transaction early.
        assertTrue(screen.transactions.isEmpty());

        slow.countDown();
        Host.runUntil(() -> !screen.transactions.isEmpty());
        // Once /slow is released, the transaction arrives once and complete with both responses.
        assertEquals(2, screen.transactions.get(0).getResponses().size());
    }

    @Test
    public void pendingRequestSurvivesRecreationAsACopy() throws Exception {
        Request request = new Request(base + "/kept", ConnectionManager.METHOD_GET);
        screen.makeRequest(request);
        // Recreation replaces the activity, so the answer has to reach the new Screen instance.
        controller.recreate();
        Screen recreated = controller.get();
        Host.runUntil(() -> recreated.responses.size() == 1);
        // The delivered response still refers to a request equal to the one that was sent.
        assertEquals(request, recreated.responses.get(0).getRequest());

        // What a Bundle gives back after the process went away is a copy that still matches.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(request);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(request, copy);
        assertEquals(request.hashCode(), copy.hashCode());
        // Equality follows the Request instance and survives serialization; it does not follow URL
        // and method, since a new Request with the same values is not equal.
        assertFalse(request.equals(new Request(base + "/kept", ConnectionManager.METHOD_GET)));
    }

    @Test
    public void notFoundGivesTheErrorBody() throws Exception {
        screen.makeRequest(new Request(base + "/missing", ConnectionManager.METHOD_GET));
        Host.runUntil(() -> screen.responses.size() == 1);
        assertEquals(404, screen.responses.get(0).getStatusCode());
        // A 404 still gives the server's error text as the body, with the same trailing \r.
        assertEquals("no such thing\r", screen.responses.get(0).getBody());
    }

    @Test
    public void staticHeadersGoOnlyToTheServer() throws Exception {
        Const.SERVER = base + "/api/";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Static", "yes");
        QuavaniaLibrary.get().setRequestStaticHeaders(headers);

        screen.makeRequest(new Request(base + "/api/me", ConnectionManager.METHOD_GET));
        screen.makeRequest(new Request("http://localhost:" + server.getAddress().getPort() + "/api/me", ConnectionManager.METHOD_GET));
        Host.runUntil(() -> screen.responses.size() == 2);

        for (Response response : screen.responses) {
            boolean onServer = response.getRequest().getUrl().startsWith(Const.SERVER);
            // So the echoed X-Static value appears exactly for the request whose URL starts with
            // Const.SERVER.
            assertEquals(onServer, response.getBody().contains("static=yes"));
        }
    }

    @Test
    public void connectionManagerRules() throws Exception {
        // A file placeholder becomes the file's Base64, and Content-Length counts bytes.
        File file = File.createTempFile("upload", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ConnectionManager manager = ConnectionManager.getManager(base + "/upload", ConnectionManager.METHOD_PUT);
        HashMap<String, String> files = new HashMap<>();
        // The content's "#1" string is replaced by the file's Base64, and the bytes 1, 2, 3 encode
        // to "AQID".
        files.put("#1", file.getPath());
        manager.setFiles(files);
        manager.setContent("{\"é\":\"#1\"}");
        manager.setAccessToken("secret");
        manager.execute();
        assertEquals(200, manager.getResponseCode());
        // {"é":"AQID"} has 12 characters, but é takes two bytes in UTF-8, so Content-Length is 13;
        // the access token is sent as AuthorizationToken.
        assertEquals("PUT /upload body={\"é\":\"AQID\"} static=null token=secret length=13\r", manager.getResponse());

        // The byte-order mark is not part of the text.
        manager = ConnectionManager.getManager(base + "/bom", ConnectionManager.METHOD_GET);
        manager.execute();
        assertEquals("ok\r", manager.getResponse());

        // An https URL gets the HttpsConnectionManager subclass from getManager.
        assertTrue(ConnectionManager.getManager("https://x.example/", "GET") instanceof HttpsConnectionManager);
    }

    @Test
    public void everyByteOrderMarkIsSkipped() throws Exception {
        byte[][] marks = {{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, {(byte) 0xFE, (byte) 0xFF},
                {(byte) 0xFF, (byte) 0xFE}, {0, 0, (byte) 0xFE, (byte) 0xFF}, {(byte) 0xFF, (byte) 0xFE, 0, 0}, {}};
        for (byte[] mark : marks) {
            byte[] data = new byte[mark.length + 1];
            System.arraycopy(mark, 0, data, 0, mark.length);
            data[mark.length] = 'x';
            InputStream in = new UnicodeBOMInputStream(new ByteArrayInputStream(data)).skipBOM();
            assertEquals('x', in.read());
            assertEquals(-1, in.read());
        }
        // An empty stream stays empty after skipBOM instead of failing while it looks for a mark.
        assertEquals(-1, new UnicodeBOMInputStream(new ByteArrayInputStream(new byte[0])).skipBOM().read());
    }

    private static void waitAWhile() throws Exception {
        // Waits about 300 ms while still running requests and the looper, since runUntil does both
        // on each pass.
        long end = System.currentTimeMillis() + 300;
        Host.runUntil(() -> System.currentTimeMillis() > end);
    }
}
