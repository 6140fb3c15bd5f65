/*
 * Uploads audio bytes as a multipart file to the configured transcription URL and emits the text
 * under the response's "transcripcion" key. A circuit breaker routes failures to
 * fallbackTranscribeAudio, which emits an empty string, so "" means either a failed call or a
 * response without that key.
 */
package ixlalix.backagrota.logic.lhia.service.whatsapp;

import io.github.resilience4j.circuitbreaker.annotation.CircuitBreaker;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
public class TranscriptionService {

    private final WebClient webClient;

    @Value("${transcription.api.url}")
    private String transcriptionApiUrl;

    public TranscriptionService(WebClient.Builder webClientBuilder) {
        this.webClient = webClientBuilder.build();
    }

    @CircuitBreaker(name = "default", fallbackMethod = "fallbackTranscribeAudio")
    public Mono<String> transcribeAudio(byte[] audioData, String filename) {
        // fromCallable defers building the multipart body until subscription.
        return Mono.fromCallable(() -> {
            MultipartBodyBuilder builder = new MultipartBodyBuilder();
            // ByteArrayResource reports no filename by itself; overriding getFilename puts the
            // caller's name into the part's Content-Disposition so the endpoint receives it as a
            // file upload.
            builder.part("file", new ByteArrayResource(audioData) {
                @Override
                public String getFilename() {
                    return filename;
                }
            });
            return builder.build();
        }).flatMap(multipartData -> webClient.post()
                .uri(transcriptionApiUrl)
                .contentType(MediaType.MULTIPART_FORM_DATA)
                .body(BodyInserters.fromMultipartData(multipartData))
                .retrieve()
                .bodyToMono(Map.class)
                .map(response -> {
                    System.out.println("Transcription API Response: " + response);
                    if (response != null && response.containsKey("transcripcion")) {
                        return (String) response.get("transcripcion");
                    }
                    return "";
                }));
    }

    /**
     * Resilience4j finds this fallback by matching the guarded method's parameters plus a trailing
     * Throwable, so its signature must change with transcribeAudio's.
     */
    public Mono<String> fallbackTranscribeAudio(byte[] audioData, String filename, Throwable t) {
        System.err.println("Circuit Breaker fallback for transcribeAudio: " + t.getMessage());
        return Mono.just("");
    }
}
