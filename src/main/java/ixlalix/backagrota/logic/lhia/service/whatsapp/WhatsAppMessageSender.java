/*
 * Posts a ReplyMessageDto as JSON to the WhatsApp messages endpoint, built from the configured
 * base URL, version and phone number id, with a fixed bearer token. Nothing is sent until the
 * returned Mono is subscribed, and the response body is discarded.
 */
package ixlalix.backagrota.logic.lhia.service.whatsapp;

import ixlalix.backagrota.logic.lhia.dto.ReplyMessageDto;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
public class WhatsAppMessageSender {
    private final WebClient webClient;

    @Value("${whatsapp.api.base-url}")
    private String whatsappApiBaseUrl;

    @Value("${whatsapp.api.version}")
    private String whatsappApiVersion;

    @Value("${whatsapp.access-token}")
    private String accessToken;

    @Value("${whatsapp.phone-number-id}")
    private String phoneNumberId;

    public WhatsAppMessageSender(WebClient.Builder webClientBuilder) {
        this.webClient = webClientBuilder.build();
    }

    public Mono<Void> sendReply(ReplyMessageDto reply) {
        return webClient.post()
                .uri(whatsappApiBaseUrl + "/" + whatsappApiVersion + "/" + phoneNumberId + "/messages")
                .header("Authorization", "Bearer " + accessToken)
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(reply)
                .retrieve()
                .bodyToMono(Void.class);
    }
}
