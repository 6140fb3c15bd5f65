// Stand-in de Keycloak (servicio de inicio de sesión), solo lo que backagrota llama:
//   POST /keycloak/token  grant_type=password: revisa usuario y clave contra stubs/keycloak-users.json y responde
//                         un access_token JWT RS256 con preferred_username, exp y los roles del usuario para el
//                         client_id (resource_access.<client_id>.roles); clave equivocada: 401 invalid_grant
//   GET  /keycloak/certs  el juego de llaves (JWK Set) con la llave pública que firma los tokens

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class KeycloakStub implements HttpHandler {
    private static final String KEY_ID = "stub-key";
    private static final long EXPIRES_IN = 300;

    private final KeyPair keys;
    private final Map<String, Map<String, Object>> users;

    @SuppressWarnings("unchecked")
    public KeycloakStub() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A new key pair is made each time the stub starts, so tokens from an earlier run fail
        // verification. Keycloak keeps its realm keys across restarts.
        keys = generator.generateKeyPair();
        users = Stubs.JSON.readValue(new File("stubs/keycloak-users.json"), Map.class);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/certs")) {
            RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
            Stubs.json(exchange, 200, Map.of("keys", List.of(Map.of("kid", KEY_ID, "kty", "RSA", "alg", "RS256", "use", "sig",
                    "n", base64(unsigned(publicKey.getModulus())), "e", base64(unsigned(publicKey.getPublicExponent()))))));
            return;
        }
        Map<String, String> form = Stubs.form(exchange.getRequestBody().readAllBytes());
        Map<String, Object> user = users.get(form.get("username"));
        // Any client_id is accepted and the roles are placed under it, whereas Keycloak rejects a
        // client it does not know.
        if (!"password".equals(form.get("grant_type")) || user == null || !user.get("password").equals(form.get("password"))) {
            Stubs.json(exchange, 401, Map.of("error", "invalid_grant", "error_description", "Invalid user credentials"));
            return;
        }
        try {
            // No refresh_token is returned here, unlike Keycloak's password grant, so
            // KeycloakTokenResponse.refreshToken stays null.
            Stubs.json(exchange, 200, Map.of("access_token", token(form.get("username"), form.get("client_id"), user.get("roles")),
                    "expires_in", EXPIRES_IN, "token_type", "Bearer"));
        } catch (GeneralSecurityException e) {
            Stubs.json(exchange, 500, Map.of("error", "server_error", "error_description", e.getMessage()));
        }
    }

    private String token(String username, String clientId, Object roles) throws IOException, GeneralSecurityException {
        long now = Instant.now().getEpochSecond();
        String header = base64(Stubs.JSON.writeValueAsBytes(Map.of("alg", "RS256", "typ", "JWT", "kid", KEY_ID)));
        String payload = base64(Stubs.JSON.writeValueAsBytes(Map.of("preferred_username", username,
                "exp", now + EXPIRES_IN, "resource_access", Map.of(clientId, Map.of("roles", roles)))));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update((header + "." + payload).getBytes(StandardCharsets.US_ASCII));
        return header + "." + payload + "." + base64(signature.sign());
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
