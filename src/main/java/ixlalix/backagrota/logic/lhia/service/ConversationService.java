/*
 * Reactive contract for storing and reading conversations, wrapping single results in Mono and the
 * full listing in Flux.
 */
package ixlalix.backagrota.logic.lhia.service;

import ixlalix.backagrota.logic.lhia.model.Conversation;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface ConversationService {
    Mono<Conversation> save(Conversation conversation);
    Mono<Conversation> findByWhatsapp(String whatsapp);
    Flux<Conversation> findAll();
}
