/*
 * Keeps one Microsoft token in memory. getToken returns it, or fetches a new one from
 * MicrosoftAuthService and caches whatever is emitted; invalidateToken clears it so the next call
 * fetches again.
 */
package ixlalix.backagrota.logic.lhia.service.impl;

import ixlalix.backagrota.logic.lhia.service.AuthService;
import ixlalix.backagrota.logic.method.service.MicrosoftAuthService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
@RequiredArgsConstructor
public class AuthServiceImpl implements AuthService {

    private final MicrosoftAuthService microsoftAuthService;

    // Token de Microsoft vigente, hasta que se invalide
    private volatile String token;

    @Override
    public Mono<String> getToken() {
        // Reading the volatile field once keeps the null check and the returned value on the same
        // token.
        String current = token;
        if (current != null) {
            return Mono.just(current);
        }
        return microsoftAuthService.getToken().doOnNext(newToken -> token = newToken);
    }

    @Override
    public void invalidateToken() {
        token = null;
    }
}
