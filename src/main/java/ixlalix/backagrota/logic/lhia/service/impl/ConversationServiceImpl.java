/*
 * Wraps the blocking ConversationRepository in Reactor types. Each method defers its repository
 * call until subscription and runs it on the boundedElastic scheduler, so the database is not
 * touched until something subscribes.
 */
package ixlalix.backagrota.logic.lhia.service.impl;

import ixlalix.backagrota.logic.lhia.model.Conversation;
import ixlalix.backagrota.logic.lhia.repository.ConversationRepository;
import ixlalix.backagrota.logic.lhia.service.ConversationService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Service
@RequiredArgsConstructor
public class ConversationServiceImpl implements ConversationService {

    private final ConversationRepository conversationRepository;

    @Override
    public Mono<Conversation> save(Conversation conversation) {
        return Mono.fromCallable(() -> conversationRepository.save(conversation))
                .subscribeOn(Schedulers.boundedElastic());
    }

    @Override
    public Mono<Conversation> findByWhatsapp(String whatsapp) {
        return Mono.fromCallable(() -> conversationRepository.findByWhatsapp(whatsapp))
                .subscribeOn(Schedulers.boundedElastic())
                .flatMap(Mono::justOrEmpty);
    }

    @Override
    public Flux<Conversation> findAll() {
        // The whole table is loaded into one list first and then streamed, so memory grows with
        // the row count.
        return Mono.fromCallable(conversationRepository::findAll)
                .subscribeOn(Schedulers.boundedElastic())
                .flatMapMany(Flux::fromIterable);
    }
}
