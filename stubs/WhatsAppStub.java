// Stand-in de la WhatsApp Cloud API de Meta (whatsapp.api.base-url), solo lo que backagrota llama:
//   POST /{version}/{phone-number-id}/media    guarda un archivo (parte "file") y responde su id
//   GET  /{version}/{media-id}                 responde {"url": ...} de un archivo guardado
//   GET  /files/{media-id}                     los bytes del archivo
//   POST /{version}/{phone-number-id}/messages imprime el mensaje enviado y responde su id
// Todas piden el token Bearer de WHATSAPP_ACCESS_TOKEN (local-whatsapp-token por defecto).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsAppStub implements HttpHandler {
    private final String accessToken = Stubs.env("WHATSAPP_ACCESS_TOKEN", "local-whatsapp-token");
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final AtomicLong nextMediaId = new AtomicLong(System.currentTimeMillis());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String[] path = exchange.getRequestURI().getPath().substring("/whatsapp/".length()).split("/");
        if (!accessToken.equals(Stubs.bearer(exchange))) {
            Stubs.json(exchange, 401, error("Invalid OAuth access token."));
        } else if ("POST".equals(exchange.getRequestMethod()) && path.length == 3 && path[2].equals("media")) {
            byte[] file = Stubs.filePart(exchange, body);
            if (file == null) {
                Stubs.json(exchange, 400, error("The parameter file is required."));
                return;
            }
            String id = String.valueOf(nextMediaId.incrementAndGet());
            media.put(id, file);
            Stubs.json(exchange, 200, Map.of("id", id));
        } else if ("POST".equals(exchange.getRequestMethod()) && path.length == 3 && path[2].equals("messages")) {
            System.out.println("WhatsApp: mensaje enviado " + new String(body, StandardCharsets.UTF_8));
            Stubs.json(exchange, 200, Map.of("messages", List.of(Map.of("id", "wamid." + UUID.randomUUID()))));
        } else if (path.length == 2 && path[0].equals("files") && media.containsKey(path[1])) {
            Stubs.send(exchange, 200, "application/octet-stream", media.get(path[1]));
        } else if (path.length == 2 && media.containsKey(path[1])) {
            Stubs.json(exchange, 200, Map.of("id", path[1], "url", Stubs.BASE_URL + "/whatsapp/files/" + path[1]));
        } else {
            Stubs.json(exchange, 404, error("Unsupported request: object does not exist."));
        }
    }

    private static Map<String, Object> error(String message) {
        return Map.of("error", Map.of("message", message, "type", "OAuthException"));
    }
}
