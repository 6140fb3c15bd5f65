package ixlalix.backagrota.logic.lhia;

import ixlalix.backagrota.IntegrationTest;
import ixlalix.backagrota.logic.lhia.repository.ConversationRepository;
import ixlalix.backagrota.logic.lhia.repository.MessageRepository;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.reactive.server.WebTestClient;

class WebhookTest extends IntegrationTest {

    @Autowired
    WebTestClient client;

    @Autowired
    ConversationRepository conversationRepository;

    @Autowired
    MessageRepository messageRepository;

    @Test
    void wrongKeyIsRejectedAndNothingIsStored() {
        long conversations = conversationRepository.count();
        long messages = messageRepository.count();
        int outsideCalls = outside.getRequestCount();

        client.post().uri("/webhook")
                .header("LHIA-IXLALIX", "wrong")
                .header("Content-Type", "application/json")
                .bodyValue("{\"messages\":[{\"from\":\"573000000001\",\"id\":\"wamid.1\",\"type\":\"text\",\"text\":{\"body\":\"hola\"}}]}")
                .exchange()
                .expectStatus().isUnauthorized();

        assertThat(conversationRepository.count()).isEqualTo(conversations);
        assertThat(messageRepository.count()).isEqualTo(messages);
        assertThat(outside.getRequestCount()).isEqualTo(outsideCalls);
    }
}
