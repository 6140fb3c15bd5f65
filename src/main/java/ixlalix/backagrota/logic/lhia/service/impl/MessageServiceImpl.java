/*
 * Wraps the blocking MessageRepository in Reactor types. Each call is deferred until subscription
 * and runs on the boundedElastic scheduler, and list results are re-emitted one element at a time.
 */
package ixlalix.backagrota.logic.lhia.service.impl;

import ixlalix.backagrota.logic.lhia.model.Message;
import ixlalix.backagrota.logic.lhia.repository.MessageRepository;
import ixlalix.backagrota.logic.lhia.service.MessageService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Service
@RequiredArgsConstructor
public class MessageServiceImpl implements MessageService {

    private final MessageRepository messageRepository;

    @Override
    public Mono<Message> save(Message message) {
        return Mono.fromCallable(() -> messageRepository.save(message))
                .subscribeOn(Schedulers.boundedElastic());
    }

    @Override
    public Flux<Message> findByConversationId(Long conversationId) {
        // All messages of the conversation are loaded as one list on the elastic thread, then
        // emitted in the order the repository returned them.
        return Mono.fromCallable(() -> messageRepository.findByConversationId(conversationId))
                .subscribeOn(Schedulers.boundedElastic())
                .flatMapMany(Flux::fromIterable);
    }

    @Override
    public Flux<Message> findAll() {
        // Every row is held in memory before the first one is emitted, so memory grows with the
        // table size.
        return Mono.fromCallable(messageRepository::findAll)
                .subscribeOn(Schedulers.boundedElastic())
                .flatMapMany(Flux::fromIterable);
    }
}
