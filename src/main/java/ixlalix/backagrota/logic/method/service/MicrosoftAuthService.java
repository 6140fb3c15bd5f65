/*
 * Contract for fetching a Microsoft access token as a reactive string.
 */
package ixlalix.backagrota.logic.method.service;

import reactor.core.publisher.Mono;

public interface MicrosoftAuthService {
    Mono<String> getToken();
}
