/*
 * Starts a local HttpServer on a port the system picks (port 0) with four contexts, and queues one
 * task on each through the three enqueue methods. Complete bodies must arrive byte for byte. A
 * body sent chunked, or shorter than its announced length, must still mark its task done, but
 * leave data null. shutdown must end the worker thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import org.junit.jupiter.api.Test;

class DownloadQueueTest {

    static void send(HttpExchange exchange, byte[] body, long length) throws IOException {
        // With HttpServer, a length of 0 sends the body chunked with no stated size, and a
        // positive length promises exactly that many bytes.
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    void downloadsEachTaskThenShutsDown() throws Exception {
        byte[] first = "first body".getBytes(), second = new byte[20000];
        // A nonzero last byte makes a copy that is truncated or zero-filled fail the compare.
        second[19999] = 9;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/first", exchange -> send(exchange, first, first.length));
        server.createContext("/second", exchange -> send(exchange, second, second.length));
        server.createContext("/chunked", exchange -> send(exchange, first, 0));
        // The header promises 100 bytes, but only the 10 of "first body" follow.
        server.createContext("/cut", exchange -> send(exchange, first, 100));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            DownloadQueue queue = new DownloadQueue();
            DownloadTask cut = queue.enqueueUrl(new URL(base + "/cut"));
            DownloadTask a = queue.enqueueUrl(new URL(base + "/first"));
            DownloadTask b = queue.enqueueRequest(new URL(base + "/second"), 0);
            DownloadTask c = queue.queueUrl(new URL(base + "/chunked"));
            // Waits only on the last task, for at most 1000 × 10 ms; the assertion below expects
            // the earlier tasks to be done by then as well.
            for (int i = 0; i < 1000 && !c.done; i++) {
                Thread.sleep(10);
            }
            // a body cut short leaves data unset, and the worker goes on to the next task
            assertTrue(cut.done && a.done && b.done && c.done);
            assertNull(cut.data);
            assertArrayEquals(first, a.data);
            assertArrayEquals(second, b.data);
            // The chunked body, whose length is 0, also leaves data unset.
            assertNull(c.data);

            queue.shutdown();
            // No join is done here, so the worker thread must already have ended when shutdown
            // returns.
            assertFalse(queue.workerThread.isAlive());
        } finally {
            server.stop(0);
        }
    }
}
