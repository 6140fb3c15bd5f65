/*
 * Declares reactive storage operations, mostly keyed by the whatsapp identifier. They cover cards,
 * session history, user sessions, authentication state and a per-user login-flow map, plus one
 * admin token that is not tied to any user.
 */
package ixlalix.backagrota.logic.lhia.service;

import java.util.Map;

import reactor.core.publisher.Mono;

public interface RedisService {
    Mono<Void> saveCard(String whatsapp, String cardId, String selected, Object payload);
    Mono<Void> saveSessionHistory(String whatsapp, Object session);
    Mono<Void> saveUserSession(String whatsapp, String username);
    Mono<Void> saveAdminToken(String token);
    Mono<String> getAdminToken();
    Mono<Void> saveAuthToken(String whatsapp);
    Mono<Boolean> isUserAuthenticated(String whatsapp);
    Mono<Void> saveLoginFlowData(String whatsapp, Map<String, String> data);
    Mono<Map<String, String>> getLoginFlowData(String whatsapp);
    Mono<Void> clearLoginFlowData(String whatsapp);
}
