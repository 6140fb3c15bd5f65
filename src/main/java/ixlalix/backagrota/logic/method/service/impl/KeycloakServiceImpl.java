/*
 * Obtains Keycloak tokens with the password grant, posting form-encoded credentials to a token URL
 * read from the Spring environment. The no-argument variants load default credentials from
 * configuration. Both login forms delegate to getToken, so all four entry points end in the same
 * two-argument getToken and one HTTP call. Failures are logged but still propagate through the
 * returned Mono.
 */
package ixlalix.backagrota.logic.method.service.impl;

import ixlalix.backagrota.logic.method.model.KeycloakTokenResponse;
import ixlalix.backagrota.logic.method.service.KeycloakService;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.publisher.Mono;

@Service
@RequiredArgsConstructor
public class KeycloakServiceImpl implements KeycloakService {

    private static final Logger log = LoggerFactory.getLogger(KeycloakServiceImpl.class);
    /**
     * Each token request builds a fresh WebClient from this builder.
     */
    private final WebClient.Builder webClientBuilder;
    private final Environment env;

    @Override
    public Mono<KeycloakTokenResponse> login(String username, String password) {
        return getToken(username, password);
    }

    @Override
    public Mono<KeycloakTokenResponse> login() {
        return getToken();
    }

    @Override
    public Mono<KeycloakTokenResponse> getToken() {
        // Credenciales cargadas desde el entorno
        String username = env.getProperty("keycloak.username");
        String password = env.getProperty("keycloak.password");
        return getToken(username, password);
    }

    @Override
    public Mono<KeycloakTokenResponse> getToken(String username, String password) {
        // Keycloak requiere x-www-form-urlencoded
        MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
        // The client id comes from the jwt.client-id property; grant_type password sends the
        // username and password straight to Keycloak for checking.
        formData.add("client_id", env.getProperty("jwt.client-id"));
        formData.add("grant_type", "password");
        formData.add("username", username);
        formData.add("password", password);

        return webClientBuilder.build()
                .post()
                .uri(env.getProperty("keycloak.token.url"))
                .contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .body(BodyInserters.fromFormData(formData))
                .retrieve()
                .bodyToMono(KeycloakTokenResponse.class)
                .doOnError(e -> {
                    // doOnError only observes, so the error still reaches the subscriber. For HTTP
                    // error statuses, which retrieve turns into WebClientResponseException,
                    // Keycloak's error body is logged as well.
                    log.error("❌ Error getting token from Keycloak: {}", e.getMessage());
                    if (e instanceof WebClientResponseException ex) {
                        log.error("📌 Keycloak Response Body: {}", ex.getResponseBodyAsString());
                    }
                });
    }
}
