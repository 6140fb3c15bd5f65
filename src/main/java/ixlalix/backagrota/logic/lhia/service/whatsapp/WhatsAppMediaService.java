/*
 * Turns image URLs into WhatsApp media IDs, and fetches media bytes by ID, over a single shared
 * WebClient. getMediaIdForUrl downloads the image bytes from the given URL and hands them to
 * uploadToWhatsApp, which posts them as multipart data to the phone number's media endpoint; each
 * ID it returns is stored per source URL in a concurrent map that all callers share. downloadMedia
 * works in two steps: it looks up the media ID to get JSON holding a "url", then fetches that URL
 * with the same bearer token. Both public methods run under the "default" circuit breaker, and
 * their fallbacks return an empty Mono or a zero-length array instead of an error. The
 * configuration values are injected after construction, so the constructor leaves them out and
 * each call builds its URLs when it runs.
 */
package ixlalix.backagrota.logic.lhia.service.whatsapp;

import io.github.resilience4j.circuitbreaker.annotation.CircuitBreaker;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;

@Service
public class WhatsAppMediaService {
    private final WebClient webClient;
    /**
     * Maps a source image URL to the media ID returned for it. An entry is only added after a
     * successful upload and is never removed here, so a repeat call with the same URL skips both
     * network requests.
     */
    private final Map<String, String> mediaIdCache;

    /**
     * The base URL and version are joined with slashes in front of every WhatsApp path, e.g. base
     * "B", version "v1", media ID "123" gives "B/v1/123".
     */
    @Value("${whatsapp.api.base-url}")
    private String whatsappApiBaseUrl;

    @Value("${whatsapp.api.version}")
    private String whatsappApiVersion;

    /**
     * Sent as a Bearer header on the metadata, binary-download and upload calls, but not on the
     * first download from an arbitrary imageUrl.
     */
    @Value("${whatsapp.access-token}")
    private String accessToken;

    @Value("${whatsapp.phone-number-id}")
    private String phoneNumberId;

    public WhatsAppMediaService(WebClient.Builder webClientBuilder) {
        this.mediaIdCache = new ConcurrentHashMap<>();

        SslContext sslContext;
        try {
            // The Netty client context uses default trust settings. build() declares a checked
            // SSLException, which is wrapped here so that bean creation fails outright.
            sslContext = SslContextBuilder.forClient()
                    .build();
        } catch (Exception e) {
            throw new RuntimeException("Error creando SSL Context", e);
        }

        HttpClient httpClient = HttpClient.create()
                .secure(t -> t.sslContext(sslContext));

        // The 16 * 1024 * 1024 = 16,777,216-byte limit caps every body decoded in memory,
        // including whole images read as byte[]. A larger body fails with a buffer-limit error
        // instead of being read.
        this.webClient = webClientBuilder
                .clientConnector(new ReactorClientHttpConnector(httpClient))
                .exchangeStrategies(ExchangeStrategies.builder()
                        .codecs(configurer -> configurer.defaultCodecs()
                                .maxInMemorySize(16 * 1024 * 1024))
                        .build())
                .build();
    }

    // Proteger la subida de imágenes con Circuit Breaker
    @CircuitBreaker(name = "default", fallbackMethod = "fallbackGetMediaIdForUrl")
    public Mono<String> getMediaIdForUrl(String imageUrl) {
        // Null or empty input completes empty without any request, so callers must treat an empty
        // result as "no media ID".
        if (imageUrl == null || imageUrl.isEmpty()) {
            return Mono.empty();
        }

        if (mediaIdCache.containsKey(imageUrl)) {
            return Mono.just(mediaIdCache.get(imageUrl));
        }

        System.out.println("Downloading image from: " + imageUrl);
        // This plain GET has no auth header. A non-2xx status from retrieve() becomes an error
        // that ends in the onErrorResume below.
        return webClient.get()
                .uri(imageUrl)
                .retrieve()
                .bodyToMono(byte[].class)
                .flatMap(this::uploadToWhatsApp)
                .doOnNext(mediaId -> {
                    if (mediaId != null) {
                        mediaIdCache.put(imageUrl, mediaId);
                    }
                })
                .onErrorResume(e -> {
                    System.err.println("Error processing image URL: " + imageUrl + " - " + e.getMessage());
                    return Mono.empty();
                });
    }

    /**
     * Resilience4j finds this fallback by name and by matching the original parameters plus a
     * trailing Throwable. It runs when the breaker is open or the call errors, and returns the
     * same empty result as the error path.
     */
    public Mono<String> fallbackGetMediaIdForUrl(String imageUrl, Throwable t) {
        System.err.println("Circuit Breaker fallback for getMediaIdForUrl: " + t.getMessage());
        return Mono.empty();
    }

    // Proteger la descarga de multimedia con Circuit Breaker
    @CircuitBreaker(name = "default", fallbackMethod = "fallbackDownloadMedia")
    public Mono<byte[]> downloadMedia(String mediaId) {
        System.out.println("Attempting to get media URL for ID: " + mediaId);
        // First step: GET base/version/mediaId returns JSON whose "url" field points to the
        // binary.
        return webClient.get()
                .uri(whatsappApiBaseUrl + "/" + whatsappApiVersion + "/" + mediaId)
                .header("Authorization", "Bearer " + accessToken)
                .retrieve()
                .onStatus(status -> status.isError(), response ->
                        response.bodyToMono(String.class)
                                .flatMap(errorBody -> {
                                    System.err.println("Error retrieving media URL from WhatsApp. Status: " + response.statusCode() + ", Body: " + errorBody);
                                    return Mono.error(new RuntimeException("WhatsApp Media API Error: " + response.statusCode()));
                                })
                )
                .bodyToMono(Map.class)
                .flatMap(response -> {
                    if (response != null && response.containsKey("url")) {
                        String downloadUrl = (String) response.get("url");
                        System.out.println("Media URL retrieved: " + downloadUrl);
                        // Second step: the returned URL also requires the same bearer token, with
                        // the same error handling as the first request.
                        return webClient.get()
                                .uri(downloadUrl)
                                .header("Authorization", "Bearer " + accessToken)
                                .retrieve()
                                .onStatus(status -> status.isError(), downResponse ->
                                        downResponse.bodyToMono(String.class)
                                                .flatMap(errorBody -> {
                                                    System.err.println("Error downloading media binary from WhatsApp. Status: " + downResponse.statusCode() + ", Body: " + errorBody);
                                                    return Mono.error(new RuntimeException("WhatsApp Download Error: " + downResponse.statusCode()));
                                                })
                                )
                                .bodyToMono(byte[].class)
                                .doOnNext(bytes -> System.out.println("Downloaded media size: " + (bytes != null ? bytes.length : "null") + " bytes"));
                    }
                    // Reached when the JSON has no "url" key, and turned into an error so the
                    // fallback handles it.
                    System.err.println("Response from WhatsApp Media API lacks 'url' field: " + response);
                    return Mono.error(new RuntimeException("Could not retrieve media URL for ID: " + mediaId));
                });
    }

    /**
     * Returns a zero-length array instead of completing empty, so callers always get a value and
     * must check for length 0 to detect a failure.
     */
    public Mono<byte[]> fallbackDownloadMedia(String mediaId, Throwable t) {
        System.err.println("Circuit Breaker fallback for downloadMedia: " + t.getMessage());
        return Mono.just(new byte[0]);
    }

    private Mono<String> uploadToWhatsApp(byte[] imageBytes) {
        // fromCallable defers building the multipart body until subscription.
        return Mono.fromCallable(() -> {
            MultipartBodyBuilder builder = new MultipartBodyBuilder();
            // Overriding getFilename makes the part be sent as a file with a filename. The name is
            // always "image.png", whatever the real format of the bytes.
            builder.part("file", new ByteArrayResource(imageBytes) {
                @Override
                public String getFilename() {
                    return "image.png";
                }
            });
            builder.part("messaging_product", "whatsapp");
            return builder.build();
        }).flatMap(multipartData -> {
            System.out.println("Uploading image to WhatsApp...");
            return webClient.post()
                    .uri(whatsappApiBaseUrl + "/" + whatsappApiVersion + "/" + phoneNumberId + "/media")
                    .header("Authorization", "Bearer " + accessToken)
                    .contentType(MediaType.MULTIPART_FORM_DATA)
                    .body(BodyInserters.fromMultipartData(multipartData))
                    .retrieve()
                    .bodyToMono(Map.class)
                    .map(response -> {
                        // When "id" is missing this returns null. Reactor treats a null from map
                        // as an error, so the case ends in the onErrorResume below and the method
                        // completes empty.
                        if (response != null && response.containsKey("id")) {
                            String id = (String) response.get("id");
                            System.out.println("Upload successful. Media ID: " + id);
                            return id;
                        }
                        System.err.println("Upload failed. Response: " + response);
                        return null;
                    });
        }).onErrorResume(e -> {
            System.err.println("Error uploading to WhatsApp: " + e.getMessage());
            e.printStackTrace();
            return Mono.empty();
        });
    }
}
