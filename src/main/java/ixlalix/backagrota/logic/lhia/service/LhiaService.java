/*
 * Posts a JSON payload to the URL in the api.client.mcp property and decodes the reply into a
 * MessageResponseDto. It logs the outgoing payload, a successful reply and any failure. The
 * returned Mono is lazy, so nothing is sent until a caller subscribes.
 */
package ixlalix.backagrota.logic.lhia.service;

import ixlalix.backagrota.logic.lhia.dto.MessageResponseDto;
import ixlalix.backagrota.logic.lhia.utils.JsonLogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@AllArgsConstructor
@Data
@Service
@Slf4j
public class LhiaService {
    private final WebClient.Builder webClientBuilder;
    private final Environment env;
    private final ObjectMapper objectMapper;
    private final JsonLogger jsonLogger;

    public Mono<MessageResponseDto> sendMessageToClient(JsonNode jsonNode) {
        // The property is read again on each call rather than cached.
        String URL = env.getProperty("api.client.mcp");
        // This runs when the method is called, before any subscription, so the payload is logged
        // even if the request is never sent.
        jsonLogger.logJson("📤 Enviando payload a MCP", jsonNode);

        // Each call builds a fresh WebClient from the shared injected builder.
        return webClientBuilder.build()
                .post()
                .uri(URL)
                .contentType(MediaType.APPLICATION_JSON)
                .acceptCharset(StandardCharsets.UTF_8)
                .bodyValue(jsonNode)
                .retrieve()
                .bodyToMono(MessageResponseDto.class)
                .doOnNext(response -> {
                    log.info("✅ Conexión exitosa con Cliente MCP en: {}", URL);
                    jsonLogger.logJson("📥 Respuesta recibida desde Cliente MCP", response);
                })
                .doOnError(error -> {
                    log.error("❌ Error conectando con Cliente MCP en {}: {}", URL, error.getMessage());
                });
    }
}
