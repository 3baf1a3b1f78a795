// Stand-in for the push API server, which cannot be had here. Run: java stubs/PushHub.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class PushHub {
    public static void main(String[] args) throws Exception {
        Map<String, String> tokens = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String body = new String(ex.getRequestBody().readAllBytes());
            boolean post = ex.getRequestMethod().equals("POST");
            boolean user = post && path.equals("/api/users/push-token");
            int status = user && auth == null ? 401
                : user || post && (path.equals("/api/public/push-token") || path.equals("/api/logs")) ? 200 : 404;
            if (status == 200 && path.endsWith("push-token")) {
                tokens.put(user ? auth : "public", body.replaceAll(".*\"token\":\"([^\"]*)\".*", "$1"));
            }
            System.out.println(status + " " + path + (auth == null ? "" : " " + auth) + " " + body);
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
    }
}
