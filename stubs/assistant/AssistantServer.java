// Stand-in for the assistant's server, www.voice-assistant.example (not reachable here): an HTTPS
// server on this machine's port 443 that the tests and the start run. The JVM resolves the name
// to 127.0.0.1 through stubs/hosts and trusts the certificate of javax.net.ssl.keyStore.
// POST /dial/chat/info dials the names of stubs/contacts and otherwise answers from the question's
// own words; POST /dial/user/login checks stubs/accounts. Both files hold name=value lines.
package assistant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public class AssistantServer implements HttpHandler {

    private static HttpsServer server;

    /**
     * Starts the server once per JVM.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/dial/chat/info", new AssistantServer());
            server.createContext("/dial/user/login", new AssistantServer());
            server.start();
        }
    }

    private static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        properties.load(reader);
        reader.close();
        return properties;
    }

    private static JSONObject login(JSONObject request) throws IOException, JSONException {
        String password = load("stubs/accounts").getProperty(request.getString("username"));
        return new JSONObject().put("result", request.getString("password").equals(password));
    }

    /**
     * "打电话给<name>" answers the name's number, or says it is not listed; any other question is
     * answered with its own words.
     */
    private static JSONObject chat(JSONObject request) throws IOException, JSONException {
        String question = request.getString("question");
        if (question.startsWith("打电话给")) {
            String name = question.substring("打电话给".length());
            String number = load("stubs/contacts").getProperty(name);
            String answer = number != null ? number : "通讯录里没有" + name + "，请先云备份联系人";
            return new JSONObject().put("answer", answer).put("domain", "打电话");
        }
        return new JSONObject().put("answer", "你说的是“" + question + "”，这个我还在学习。").put("domain", "聊天");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply = exchange.getHttpContext().getPath().equals("/dial/user/login") ? login(request) : chat(request);
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }
}
