// Stand-ins locales de los servidores externos de backagrota (no son parte del servicio): arranca en un solo
// puerto (STUBS_PORT, 8089 por defecto) WhatsApp Cloud API, el agente MCP, la transcripción, Keycloak,
// Microsoft identity y Power BI, cada uno en su propio archivo de esta carpeta. Se arrancan con: bash stubs/run.sh

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class Stubs {
    static final ObjectMapper JSON = new ObjectMapper();
    static final int PORT = Integer.parseInt(env("STUBS_PORT", "8089"));
    static final String BASE_URL = "http://localhost:" + PORT;

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        // All external servers share one local port here, each under its own path prefix, while
        // the real services run on separate hosts.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/whatsapp", new WhatsAppStub());
        server.createContext("/mcp", new McpStub());
        server.createContext("/transcription", new TranscriptionStub());
        server.createContext("/keycloak", new KeycloakStub());
        server.createContext("/microsoft", new MicrosoftStub());
        server.createContext("/powerbi", new PowerBIStub());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Stand-ins escuchando en " + BASE_URL);
    }

    static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", JSON.writeValueAsBytes(body));
    }

    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    /** Bytes de la parte "file" de un cuerpo multipart/form-data, o null si no la trae. */
    static byte[] filePart(HttpExchange exchange, byte[] body) {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"file\"")) {
                return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** Campos de un cuerpo application/x-www-form-urlencoded. */
    static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }
}
