/*
 * Accepts webhook POSTs and checks the LHIA-IXLALIX header against the client.api.key property. A
 * mismatch gets a 401; otherwise the JSON body goes to the message processing service, and its
 * result is wrapped in a 200.
 */
package ixlalix.backagrota.logic.lhia.controller;

import ixlalix.backagrota.logic.lhia.dto.MessageResponseDto;
import ixlalix.backagrota.logic.lhia.service.whatsapp.MessageProcessService;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("webhook")
@RequiredArgsConstructor
public class WhatsAppEventController {
    private final MessageProcessService messageProcessService;
    private final Environment env;

    @PostMapping
    public Mono<ResponseEntity<MessageResponseDto>> receiveWebhook(@RequestHeader(value = "LHIA-IXLALIX", required = true) String apiKey, @RequestBody JsonNode body) {
        // The expected key is read from the environment on every request, not cached.
        String CLIENT_API_KEY = env.getProperty("client.api.key");
        // Calling equals on the header value means an unset property (null) rejects every request
        // instead of throwing. A missing header never reaches here, because the header is
        // required.
        if(!apiKey.equals(CLIENT_API_KEY)) {
            // The 401 has no body, and the request body is never processed.
            return Mono.just(ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
        }

        return messageProcessService.procesarMensaje(body)
                .map(ResponseEntity::ok);
    }
}
