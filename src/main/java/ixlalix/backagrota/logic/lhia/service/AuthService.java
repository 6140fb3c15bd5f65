package ixlalix.backagrota.logic.lhia.service;

import reactor.core.publisher.Mono;

public interface AuthService {
    /**
     * Obtiene el token de autenticación.
     */
    Mono<String> getToken();

    /**
     * Invalida el token almacenado.
     */
    void invalidateToken();
}
