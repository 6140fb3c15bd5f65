/*
 * Reactive contract for saving Message entities and streaming them, either all or filtered by
 * conversation id.
 */
package ixlalix.backagrota.logic.lhia.service;

import ixlalix.backagrota.logic.lhia.model.Message;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface MessageService {
    Mono<Message> save(Message message);
    Flux<Message> findByConversationId(Long conversationId);
    Flux<Message> findAll();
}
