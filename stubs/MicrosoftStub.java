// Stand-in de la plataforma de identidad de Microsoft (servicio de inicio de sesión), solo lo que backagrota llama:
//   POST /microsoft/token  client_credentials: con el client id y el secreto configurados (MICROSOFT_CLIENT_ID,
//                          MICROSOFT_CLIENT_SECRET) responde un access_token nuevo; un secreto equivocado, 401
// Los tokens emitidos son los únicos que acepta el stand-in de Power BI.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MicrosoftStub implements HttpHandler {
    static final Set<String> ISSUED_TOKENS = ConcurrentHashMap.newKeySet();

    private final String clientId = Stubs.env("MICROSOFT_CLIENT_ID", "backagrota");
    private final String clientSecret = Stubs.env("MICROSOFT_CLIENT_SECRET", "local-microsoft-secret");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Stubs.form(exchange.getRequestBody().readAllBytes());
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            Stubs.json(exchange, 401, Map.of("error", "invalid_client",
                    "error_description", "AADSTS7000215: Invalid client secret provided."));
            return;
        }
        String token = UUID.randomUUID().toString();
        ISSUED_TOKENS.add(token);
        Stubs.json(exchange, 200, Map.of("token_type", "Bearer", "expires_in", 3599, "access_token", token));
    }
}
