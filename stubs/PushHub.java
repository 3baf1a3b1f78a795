// Stand-in for the push API server, which cannot be had here. Run: java stubs/PushHub.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class PushHub {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String body = new String(ex.getRequestBody().readAllBytes());
            boolean post = ex.getRequestMethod().equals("POST");
            boolean user = post && path.equals("/api/users/push-token");
            int status = user && auth == null ? 401
                : user || post && (path.equals("/api/public/push-token") || path.equals("/api/logs")) ? 200 : 404;
            System.out.println(status + " " + path + (auth == null ? "" : " " + auth) + " " + body);
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
    }
}
