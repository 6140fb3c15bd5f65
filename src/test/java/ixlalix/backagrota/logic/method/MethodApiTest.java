/*
 * Tests the HTTP API end to end against the mocked Keycloak, Microsoft and Power BI servers. Login
 * forwards the credentials as a Keycloak password grant. The Microsoft-token and Power BI
 * endpoints need a JWT, and a Power BI query first fetches a Microsoft token and then forwards the
 * query. Each query's outcome is logged, and each API request and its response are written to the
 * output. Protected calls use MockMvc with jwt(), which supplies an authenticated principal
 * without Keycloak, while login goes through WebTestClient against the running port with no token.
 */
package ixlalix.backagrota.logic.method;

import ixlalix.backagrota.IntegrationTest;
import ixlalix.backagrota.logic.lhia.model.PowerBIQueryLog;
import ixlalix.backagrota.logic.lhia.repository.PowerBIQueryLogRepository;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.jwt;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

@ExtendWith(OutputCaptureExtension.class)
class MethodApiTest extends IntegrationTest {

    private static final String LOGIN = "{\"username\":\"ana\",\"password\":\"clave\"}";
    /**
     * Power BI must receive this body unchanged.
     */
    private static final String QUERY = "{\"queries\":[{\"query\":\"EVALUATE Ventas\"}]}";

    @Autowired
    MockMvc mvc;

    @Autowired
    PowerBIQueryLogRepository powerBIQueryLogRepository;

    @BeforeEach
    void reset() throws InterruptedException {
        powerBIQueryLogRepository.deleteAll();
        outsideResponses.clear();
        outsideResponses.put("/keycloak/token", json("{\"access_token\":\"kc-token\",\"expires_in\":300,\"token_type\":\"Bearer\"}"));
        outsideResponses.put("/microsoft/token", json("{\"token_type\":\"Bearer\",\"access_token\":\"ms-token\"}"));
        outsideRequests();
    }

    @Test
    void loginAnswersKeycloakTokenAndRefusesWrongPassword() throws InterruptedException {
        login().expectStatus().isOk()
                .expectBody()
                .jsonPath("$.access_token").isEqualTo("kc-token")
                .jsonPath("$.expires_in").isEqualTo(300);
        // This is the exact form sent to Keycloak, fields and order included.
        assertThat(outsideRequests().get(0).getBody().readUtf8())
                .isEqualTo("client_id=backagrota&grant_type=password&username=ana&password=clave");

        // Replacing the Keycloak answer with a 401 makes login answer a 4xx and return no token.
        outsideResponses.put("/keycloak/token", json("{\"error\":\"invalid_grant\"}").setResponseCode(401));
        login().expectStatus().is4xxClientError()
                .expectBody().jsonPath("$.access_token").doesNotExist();
    }

    @Test
    void microsoftTokenNeedsKeycloakJwt() throws Exception {
        // The endpoint completes asynchronously, so andReturn only starts it, and asyncDispatch
        // yields the final status and body.
        MvcResult pending = mvc.perform(get("/api/auth/microsoft-token").with(jwt())).andReturn();
        mvc.perform(asyncDispatch(pending))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.access_token").value("ms-token"));
        // The Microsoft call uses the client-credentials grant with the configured secret.
        assertThat(outsideRequests().get(0).getBody().readUtf8())
                .contains("client_secret=local-microsoft-secret", "grant_type=client_credentials");

        // Without jwt() the request is unauthenticated and gets 401.
        mvc.perform(get("/api/auth/microsoft-token")).andExpect(status().isUnauthorized());
    }

    @Test
    void powerBIQueryAnswersRowsOrErrorAndIsLogged() throws Exception {
        outsideResponses.put("/powerbi", json("{\"results\":[{\"tables\":[{\"rows\":[{\"Ventas[Producto]\":\"Café\"}]}]}]}"));
        mvc.perform(post("/api/powerbi/queries").with(jwt()).contentType(MediaType.APPLICATION_JSON).content(QUERY))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.status").value("success"))
                .andExpect(jsonPath("$.results[0]['Ventas[Producto]']").value("Café"));
        // Index 0 is the Microsoft token request, and the Power BI call comes second, carrying
        // that token as Bearer.
        RecordedRequest toPowerBI = outsideRequests().get(1);
        assertThat(toPowerBI.getHeader("Authorization")).isEqualTo("Bearer ms-token");
        assertThat(toPowerBI.getBody().readUtf8()).isEqualTo(QUERY);

        // With a Power BI 400, the service reports status "error" and passes the upstream error
        // text in $.error.
        outsideResponses.put("/powerbi", json("{\"error\":{\"code\":\"DatasetExecuteQueriesError\"}}").setResponseCode(400));
        mvc.perform(post("/api/powerbi/queries").with(jwt()).contentType(MediaType.APPLICATION_JSON).content(QUERY))
                .andExpect(jsonPath("$.status").value("error"))
                .andExpect(jsonPath("$.error").value(containsString("DatasetExecuteQueriesError")));

        // The success and the failure each leave one log row.
        assertThat(powerBIQueryLogRepository.findAll())
                .extracting(PowerBIQueryLog::getWhatsapp, PowerBIQueryLog::getQuery)
                .containsExactlyInAnyOrder(tuple("EVALUATE Ventas", "SUCCESS"), tuple("EVALUATE Ventas", "ERROR"));

        // Without a JWT the query is refused with 401.
        mvc.perform(post("/api/powerbi/queries").contentType(MediaType.APPLICATION_JSON).content(QUERY))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void everyApiRequestIsAudited(CapturedOutput output) throws Exception {
        // After reset there is no /powerbi answer, so the downstream call gets the 404 default;
        // only the audit lines are checked, and they report status 200.
        mvc.perform(post("/api/powerbi/queries").with(jwt()).contentType(MediaType.APPLICATION_JSON).content(QUERY));

        assertThat(output.getOut()).contains("Request: POST /api/powerbi/queries", "Response: POST /api/powerbi/queries - Status: 200");
    }

    private WebTestClient.ResponseSpec login() {
        return client().post().uri("/api/auth/login").contentType(MediaType.APPLICATION_JSON).bodyValue(LOGIN).exchange();
    }
}
