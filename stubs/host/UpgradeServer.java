package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's upgrade server, which cannot be had: a small HTTP server on the loopback
 * address and a port of its own choosing that answers every request with the status and reply the
 * run gives it.
 */
public class UpgradeServer {
    private final HttpServer mServer;
    private volatile int mStatus = 200;
    private volatile String mReply = "";

    public UpgradeServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = mReply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(mStatus, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        mServer.start();
    }

    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/upgrade";
    }

    public void reply(int status, String reply) {
        mStatus = status;
        mReply = reply;
    }

    public void stop() {
        mServer.stop(0);
    }
}
