/*
 * Drives /webhook the way WhatsApp does, posting one event for a fixed number with the access
 * header, and checks three things: what the service sends to the mocked outside servers, what it
 * stores in PostgreSQL, and what it keeps in Redis. reset runs before each test and empties the
 * tables and the number's Redis keys. It also installs the default WhatsApp-send and agent answers
 * and drains earlier requests, so outsideRequests sees only the current test's traffic. register
 * adds the bot user, and verify also sets the auth flag so the test skips the ID dialogue.
 */
package ixlalix.backagrota.logic.lhia;

import ixlalix.backagrota.IntegrationTest;
import ixlalix.backagrota.logic.lhia.model.BotUser;
import ixlalix.backagrota.logic.lhia.model.Message;
import ixlalix.backagrota.logic.lhia.repository.BotUserRepository;
import ixlalix.backagrota.logic.lhia.repository.ConversationRepository;
import ixlalix.backagrota.logic.lhia.repository.MessageRepository;
import ixlalix.backagrota.logic.lhia.service.RedisService;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.ReactiveStringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

class WebhookTest extends IntegrationTest {

    private static final String NUMBER = "573001112233";
    /**
     * This must equal the path the service builds for sending messages; any other path gets the
     * mock's default 404.
     */
    private static final String MESSAGES_PATH = "/whatsapp/v21.0/100000000000001/messages";
    /**
     * Canned agent answer. Its requestId and replies are what
     * verifiedTextIsStoredAndAnsweredByTheAgent expects the webhook to hand back unchanged.
     */
    private static final String AGENT_ANSWER = """
            {"status":"ok","messagesReceived":1,"repliesCount":1,"requestId":"req-1","replies":[{"messaging_product":"whatsapp",
            "recipient_type":"individual","to":"573001112233","type":"text","text":{"body":"Respuesta del agente"}}]}""";

    @Autowired
    BotUserRepository botUserRepository;

    @Autowired
    ConversationRepository conversationRepository;

    @Autowired
    MessageRepository messageRepository;

    @Autowired
    RedisService redisService;

    @Autowired
    ReactiveStringRedisTemplate redis;

    @BeforeEach
    void reset() throws InterruptedException {
        messageRepository.deleteAll();
        conversationRepository.deleteAll();
        botUserRepository.deleteAll();
        // Removes the auth flag and the history list, so each test starts unverified and with an
        // empty history.
        redis.delete("auth:" + NUMBER, "session:history:" + NUMBER).block();
        outsideResponses.clear();
        outsideResponses.put(MESSAGES_PATH, json("{\"messages\":[{\"id\":\"wamid.out\"}]}"));
        outsideResponses.put("/mcp", json(AGENT_ANSWER));
        // Discards requests left over from earlier tests.
        outsideRequests();
    }

    @Test
    void wrongKeyIsRejectedAndNothingIsStored() throws InterruptedException {
        client().post().uri("/webhook")
                .header("LHIA-IXLALIX", "wrong")
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(event("text", "\"text\":{\"body\":\"hola\"}"))
                .exchange()
                .expectStatus().isUnauthorized();

        assertThat(conversationRepository.count()).isZero();
        assertThat(messageRepository.count()).isZero();
        assertThat(outsideRequests()).isEmpty();
    }

    @Test
    void unregisteredNumberGetsNoReply() throws InterruptedException {
        // An unknown number gets 200 with an empty body, and no outside server is called.
        webhook("text", "\"text\":{\"body\":\"hola\"}").expectStatus().isOk().expectBody().isEmpty();

        assertThat(outsideRequests()).isEmpty();
        assertThat(conversationRepository.count()).isZero();
    }

    @Test
    void registeredNumberIsAskedForItsIdThenWelcomed() throws InterruptedException {
        register();

        // A registered but unverified number is asked for its ID on WhatsApp, and the webhook
        // answers awaiting_id.
        webhook("text", "\"text\":{\"body\":\"hola\"}").expectBody().jsonPath("$.status").isEqualTo("awaiting_id");
        RecordedRequest askId = sentToWhatsApp();
        assertThat(askId.getHeader("Authorization")).isEqualTo("Bearer local-whatsapp-token");
        assertThat(askId.getBody().readUtf8()).contains("\"to\":\"" + NUMBER + "\"", "ingresa tu **ID (Cédula)**");
        assertThat(redisService.isUserAuthenticated(NUMBER).block()).isFalse();

        // The ID arrives with spaces around it and still matches the stored "1020304050", so the
        // comparison tolerates surrounding blanks.
        webhook("text", "\"text\":{\"body\":\" 1020304050 \"}").expectBody().jsonPath("$.status").isEqualTo("ok");
        assertThat(sentToWhatsApp().getBody().readUtf8()).contains("Bienvenido Ana Gómez");
        assertThat(redisService.isUserAuthenticated(NUMBER).block()).isTrue();
        // The ID dialogue leaves no Message rows.
        assertThat(messageRepository.count()).isZero();
    }

    @Test
    void verifiedTextIsStoredAndAnsweredByTheAgent() throws InterruptedException {
        verify();

        webhook("text", "\"text\":{\"body\":\"¿Cuánto vendimos ayer?\"}")
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.requestId").isEqualTo("req-1")
                .jsonPath("$.replies[0].text.body").isEqualTo("Respuesta del agente")
                .jsonPath("$.replies[0].messaging_product").isEqualTo("whatsapp");
        // The agent is the first outside call. Its request carries the text and a context built
        // from the stored BotUser, not from the event's profile name "Ana".
        RecordedRequest toAgent = outsideRequests().get(0);
        assertThat(toAgent.getPath()).isEqualTo("/mcp");
        assertThat(toAgent.getBody().readUtf8()).contains("\"body\":\"¿Cuánto vendimos ayer?\"",
                "\"context\":{\"userName\":\"Ana Gómez\",\"userPosition\":\"Gerente\"}");
        // Kept so the second message can be checked to reuse this conversation and move its
        // lastInteraction forward.
        var created = conversationRepository.findByWhatsapp(NUMBER).orElseThrow();

        webhook("interactive", "\"interactive\":{\"type\":\"button_reply\",\"button_reply\":{\"id\":\"b1\",\"title\":\"Ventas\"}}")
                .expectStatus().isOk();
        // A button reply is worded as "RESPUESTA BOTÓN: title (ID: id)" before it reaches the
        // agent.
        assertThat(outsideRequests().get(0).getBody().readUtf8()).contains("RESPUESTA BOTÓN: Ventas (ID: b1)");

        assertThat(conversationRepository.findAll()).singleElement()
                .satisfies(conversation -> assertThat(conversation.getLastInteraction()).isAfter(created.getLastInteraction()));
        assertThat(messageRepository.findByConversationId(created.getId())).extracting(Message::getType, Message::getContent)
                .containsExactlyInAnyOrder(tuple("text", "¿Cuánto vendimos ayer?"),
                        tuple("interactive", "RESPUESTA BOTÓN: Ventas (ID: b1)"));
        // The history may not be written yet when the response arrives, so the test polls. It
        // reads the whole list and keeps it only once it has two entries, otherwise retrying up to
        // 10 times 100 ms apart, about one second in all. It then checks that each entry is the
        // incoming message JSON with its from field.
        assertThat(redis.opsForList().range("session:history:" + NUMBER, 0, -1)
                .collectList().filter(history -> history.size() == 2)
                .repeatWhenEmpty(10, attempts -> attempts.delayElements(Duration.ofMillis(100))).block())
                .allMatch(body -> body.contains("\"from\":\"" + NUMBER + "\""));
    }

    @Test
    void messageTypesOutsideTheAllowedOnesAreIgnored() throws InterruptedException {
        verify();

        // Sticker is not an accepted type, so the body is empty and nothing is stored or sent.
        webhook("sticker", "\"sticker\":{\"id\":\"st-1\"}").expectStatus().isOk().expectBody().isEmpty();

        assertThat(outsideRequests()).isEmpty();
        assertThat(messageRepository.count()).isZero();
    }

    @Test
    void voiceNoteIsDownloadedTranscribedStoredAndSentAsText() throws Exception {
        verify();
        // The media lookup answers a URL that points back at the mock, the file path answers the
        // audio bytes, and the transcription answers the text.
        outsideResponses.put("/whatsapp/v21.0/media-1", json("{\"url\":\"" + outside.url("/files/media-1") + "\"}"));
        outsideResponses.put("/files/media-1", json("bytes de audio"));
        outsideResponses.put("/transcription", json("{\"transcripcion\":\"informe de ventas\"}"));

        webhook("audio", "\"audio\":{\"id\":\"media-1\"}").expectBody().jsonPath("$.status").isEqualTo("ok");

        List<RecordedRequest> requests = outsideRequests();
        // The exact order is media lookup, download, transcription, agent; no WhatsApp send
        // happens because the reply travels in the response body.
        assertThat(requests).extracting(RecordedRequest::getPath)
                .containsExactly("/whatsapp/v21.0/media-1", "/files/media-1", "/transcription", "/mcp");
        assertThat(requests.get(2).getBody().readUtf8()).contains("bytes de audio");
        assertThat(requests.get(3).getBody().readUtf8()).contains("\"body\":\"informe de ventas\"");
        Message stored = messageRepository.findAll().get(0);
        assertThat(stored.getType()).isEqualTo("audio");
        // The stored content is a file URI under file.storage.dir, and that file holds the
        // downloaded bytes.
        assertThat(Files.readString(Path.of(URI.create(stored.getContent())))).isEqualTo("bytes de audio");
    }

    @Test
    void unknownVoiceNoteEndsInTheNotUnderstoodReply() throws InterruptedException {
        verify();

        // The id "unknown" has no mock answer, so the media lookup gets the default 404. The
        // service then answers error_transcription with a fixed reply and never reaches
        // transcription or the agent.
        webhook("audio", "\"audio\":{\"id\":\"unknown\"}")
                .expectBody()
                .jsonPath("$.status").isEqualTo("error_transcription")
                .jsonPath("$.replies[0].text.body").value(body -> assertThat((String) body).contains("no pude entender el audio"));

        assertThat(outsideRequests()).extracting(RecordedRequest::getPath).doesNotContain("/transcription", "/mcp");
    }

    private void register() {
        // A null id leaves id assignment to the repository.
        botUserRepository.save(new BotUser(null, NUMBER, "1020304050", "Ana Gómez", "Gerente"));
    }

    private void verify() {
        register();
        // Writing the auth flag directly skips the ID dialogue.
        redisService.saveAuthToken(NUMBER).block();
    }

    private RecordedRequest sentToWhatsApp() throws InterruptedException {
        List<RecordedRequest> requests = outsideRequests();
        // Exactly one outside request is allowed, and it must be the WhatsApp send.
        assertThat(requests).extracting(RecordedRequest::getPath).containsExactly(MESSAGES_PATH);
        return requests.get(0);
    }

    private WebTestClient.ResponseSpec webhook(String type, String content) {
        return client().post().uri("/webhook")
                .header("LHIA-IXLALIX", "lhia-local-key")
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(event(type, content))
                .exchange();
    }

    /**
     * A random wamid per event keeps two messages in one test from sharing an id.
     */
    private static String event(String type, String content) {
        return """
                {"entry":[{"changes":[{"value":{"contacts":[{"profile":{"name":"Ana"}}],
                "messages":[{"from":"%s","id":"wamid.%s","type":"%s",%s}]}}]}]}"""
                .formatted(NUMBER, UUID.randomUUID(), type, content);
    }
}
