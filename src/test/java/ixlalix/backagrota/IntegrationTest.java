package ixlalix.backagrota;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Base de las pruebas de integración: contexto completo con PostgreSQL (base "test") y Redis reales;
 * los servidores externos (WhatsApp, MCP, transcripción, Keycloak, Microsoft, Power BI) los juega un MockWebServer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.datasource.url=jdbc:postgresql://localhost:5432/test", "file.storage.dir=target/storage"})
@AutoConfigureMockMvc
public abstract class IntegrationTest {

    // This is static so the static outsideHosts can read its URLs before the Spring context
    // starts. Every subclass shares this one server and its request queue.
    protected static final MockWebServer outside = new MockWebServer();

    /** Respuesta de los servidores externos por ruta; una ruta sin respuesta contesta 404 con un error, como ellos. */
    protected static final Map<String, MockResponse> outsideResponses = new ConcurrentHashMap<>();

    static {
        outside.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes any query string, so a registered key must match it exactly.
                // For example, "/mcp" will not answer "/mcp?x=1".
                return outsideResponses.getOrDefault(request.getPath(), json("{\"error\":{\"message\":\"Unsupported request\"}}").setResponseCode(404));
            }
        });
    }

    @LocalServerPort
    int port;

    /** Cliente HTTP contra el servicio arrancado, como lo llama un cliente real. */
    protected WebTestClient client() {
        // The port is random per context, so the client is built on each call from the injected
        // port.
        return WebTestClient.bindToServer().baseUrl("http://localhost:" + port).build();
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Las peticiones que los servidores externos recibieron desde la última llamada. */
    protected static List<RecordedRequest> outsideRequests() throws InterruptedException {
        List<RecordedRequest> requests = new ArrayList<>();
        // A zero timeout returns null as soon as the queue is empty, so this never waits. Requests
        // still in flight are left for the next drain.
        for (RecordedRequest request; (request = outside.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            requests.add(request);
        }
        return requests;
    }

    @DynamicPropertySource
    static void outsideHosts(DynamicPropertyRegistry registry) {
        // Each external base URL gets its own path prefix on the one server, which is how the
        // dispatcher tells them apart. For example, WhatsApp sends arrive under
        // /whatsapp/v21.0/....
        registry.add("whatsapp.api.base-url", () -> outside.url("/whatsapp").toString());
        registry.add("api.client.mcp", () -> outside.url("/mcp").toString());
        registry.add("transcription.api.url", () -> outside.url("/transcription").toString());
        registry.add("microsoft.auth.url", () -> outside.url("/microsoft/token").toString());
        registry.add("powerbi.api.url", () -> outside.url("/powerbi").toString());
        registry.add("keycloak.token.url", () -> outside.url("/keycloak/token").toString());
    }
}
