/*
 * Fetches a Microsoft access token by posting a form built from the microsoft.auth.* properties,
 * including grant type and scope, to the configured URL. Only the access token string of the
 * response is emitted; errors are logged and passed on to the subscriber.
 */
package ixlalix.backagrota.logic.method.service.impl;

import ixlalix.backagrota.logic.method.model.MicrosoftTokenResponse;
import ixlalix.backagrota.logic.method.service.MicrosoftAuthService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Slf4j
@Service
@RequiredArgsConstructor
public class MicrosoftAuthServiceImpl implements MicrosoftAuthService {

    private final WebClient.Builder webClientBuilder;
    private final Environment env;

    @Override
    public Mono<String> getToken() {
        MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
        formData.add("client_id", env.getProperty("microsoft.auth.client-id"));
        formData.add("client_secret", env.getProperty("microsoft.auth.client-secret"));
        formData.add("grant_type", env.getProperty("microsoft.auth.grant-type"));
        formData.add("scope", env.getProperty("microsoft.auth.scope"));

        // If the response body is empty, bodyToMono completes empty and the map is skipped, so
        // nothing is emitted and PowerBIServiceImpl's block returns null. If the access token
        // itself is null, Reactor's map signals an error instead.
        return webClientBuilder.build()
                .post()
                .uri(env.getProperty("microsoft.auth.url"))
                .contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .body(BodyInserters.fromFormData(formData))
                .retrieve()
                .bodyToMono(MicrosoftTokenResponse.class)
                .map(MicrosoftTokenResponse::getAccessToken)
                .doOnError(e -> log.error("Error getting Microsoft token", e));
    }
}
