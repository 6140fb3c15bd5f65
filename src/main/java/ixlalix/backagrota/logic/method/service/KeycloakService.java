/*
 * Contract for obtaining Keycloak tokens reactively, either with given credentials or with
 * configured defaults; login and getToken name the same two operations.
 */
package ixlalix.backagrota.logic.method.service;

import ixlalix.backagrota.logic.method.model.KeycloakTokenResponse;

import reactor.core.publisher.Mono;

public interface KeycloakService {
    Mono<KeycloakTokenResponse> login(String username, String password);
    Mono<KeycloakTokenResponse> login(); // Método usando credenciales por defecto
    Mono<KeycloakTokenResponse> getToken(String username, String password);
    Mono<KeycloakTokenResponse> getToken(); // Equivalente a login()
}
