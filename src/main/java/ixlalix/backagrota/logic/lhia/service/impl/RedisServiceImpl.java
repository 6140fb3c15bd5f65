/*
 * Keeps per-number WhatsApp chat state in Redis through the reactive string template, where each
 * key is a fixed prefix plus the phone number. Cards and login-flow data are hashes, session
 * history is a list that grows on the right, and the user session, the admin token and the auth
 * flag are plain string values. Objects are turned into JSON by the ObjectMapper before they are
 * stored. Every method returns a lazy Mono, so Redis is touched only when the caller subscribes.
 */
package ixlalix.backagrota.logic.lhia.service.impl;

import ixlalix.backagrota.logic.lhia.service.RedisService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.data.redis.core.ReactiveStringRedisTemplate;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
@RequiredArgsConstructor
public class RedisServiceImpl implements RedisService {

    private static final String CARD_KEY = "card:";
    private static final String SESSION_HISTORY_KEY = "session:history:";
    private static final String USER_SESSION_KEY = "session:user:";
    private static final String ADMIN_TOKEN_KEY = "admin:token";
    private static final String AUTH_KEY = "auth:";
    private static final String LOGIN_FLOW_KEY = "login:flow:";

    private final ReactiveStringRedisTemplate redisTemplate;
    private final ObjectMapper objectMapper;

    @Override
    public Mono<Void> saveCard(String whatsapp, String cardId, String selected, Object payload) {
        // The key is card:<whatsapp>:<cardId>, for example card:573001112233:c1; putAll writes
        // only the two fields selected and payload. Map.of throws NullPointerException on a null
        // value, so a null selected fails inside the flatMap as an error signal.
        return toJson(payload)
                .flatMap(json -> redisTemplate.opsForHash().putAll(CARD_KEY + whatsapp + ":" + cardId,
                        Map.of("selected", selected, "payload", json)))
                .then();
    }

    @Override
    public Mono<Void> saveSessionHistory(String whatsapp, Object session) {
        return toJson(session)
                .flatMap(json -> redisTemplate.opsForList().rightPush(SESSION_HISTORY_KEY + whatsapp, json))
                .then();
    }

    @Override
    public Mono<Void> saveUserSession(String whatsapp, String username) {
        return redisTemplate.opsForValue().set(USER_SESSION_KEY + whatsapp, username).then();
    }

    @Override
    public Mono<Void> saveAdminToken(String token) {
        return redisTemplate.opsForValue().set(ADMIN_TOKEN_KEY, token).then();
    }

    @Override
    public Mono<String> getAdminToken() {
        return redisTemplate.opsForValue().get(ADMIN_TOKEN_KEY);
    }

    @Override
    public Mono<Void> saveAuthToken(String whatsapp) {
        // Nothing reads the stored "true"; isUserAuthenticated checks only that the key exists.
        return redisTemplate.opsForValue().set(AUTH_KEY + whatsapp, "true").then();
    }

    @Override
    public Mono<Boolean> isUserAuthenticated(String whatsapp) {
        return redisTemplate.hasKey(AUTH_KEY + whatsapp);
    }

    @Override
    public Mono<Void> saveLoginFlowData(String whatsapp, Map<String, String> data) {
        return redisTemplate.opsForHash().putAll(LOGIN_FLOW_KEY + whatsapp, data).then();
    }

    @Override
    public Mono<Map<String, String>> getLoginFlowData(String whatsapp) {
        // collectMap emits an empty map, not an empty Mono, when the key does not exist.
        return redisTemplate.<String, String>opsForHash().entries(LOGIN_FLOW_KEY + whatsapp)
                .collectMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    @Override
    public Mono<Void> clearLoginFlowData(String whatsapp) {
        return redisTemplate.delete(LOGIN_FLOW_KEY + whatsapp).then();
    }

    private Mono<String> toJson(Object value) {
        // fromCallable runs the serialization only on subscription and turns a
        // JsonProcessingException into an error signal instead of throwing it to the caller.
        return Mono.fromCallable(() -> objectMapper.writeValueAsString(value));
    }
}
