/*
 * Runs a Power BI query synchronously. It blocks for a Microsoft token, posts the caller's request
 * as JSON to the configured Power BI API with that bearer token, and reduces the reply to the rows
 * of the first table of the first result. Every outcome except an empty token result records one
 * query log entry through PowerBIQueryLogService, SUCCESS or ERROR, keyed by the first query's
 * text. Exceptions are caught and returned as a response with status error and their message.
 */
package ixlalix.backagrota.logic.method.service.impl;

import ixlalix.backagrota.logic.lhia.service.PowerBIQueryLogService;
import ixlalix.backagrota.logic.method.model.PowerBIQueryRequest;
import ixlalix.backagrota.logic.method.model.PowerBIQueryResponse;
import ixlalix.backagrota.logic.method.service.MicrosoftAuthService;
import ixlalix.backagrota.logic.method.service.PowerBIService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Slf4j
@Service
@RequiredArgsConstructor
public class PowerBIServiceImpl implements PowerBIService {

        private final MicrosoftAuthService microsoftAuthService;
        private final WebClient.Builder webClientBuilder;
        private final Environment env;
        private final PowerBIQueryLogService powerBiQueryLogService;

        @Override
        public PowerBIQueryResponse executeQuery(PowerBIQueryRequest request) {
                log.info("Executing real PowerBI query: {}", request);

                // Only the first query's text is kept, for the log entries; with a null or empty
                // query list it becomes UNKNOWN, while the full request is still sent unchanged.
                String daxQuery = (request.getQueries() != null && !request.getQueries().isEmpty())
                                ? request.getQueries().get(0).getQuery()
                                : "UNKNOWN";

                try {
                        // block turns a failed token Mono into a thrown exception, handled by the
                        // catch below, and returns null when the Mono completes empty.
                        String token = microsoftAuthService.getToken().block();
                        // This early return writes no query log entry, unlike the other outcomes.
                        if (token == null) {
                                return PowerBIQueryResponse.builder()
                                                .status("error")
                                                .error("Failed to obtain Microsoft token")
                                                .build();
                        }

                        String powerBiUrl = env.getProperty("powerbi.api.url");

                        Map<String, Object> pbiResponse = webClientBuilder.build()
                                        .post()
                                        .uri(powerBiUrl)
                                        .header("Authorization", "Bearer " + token)
                                        .contentType(MediaType.APPLICATION_JSON)
                                        .bodyValue(request)
                                        .retrieve()
                                        .onStatus(status -> !status.is2xxSuccessful(), clientResponse -> clientResponse
                                                        .bodyToMono(String.class)
                                                        .flatMap(errorBody -> {
                                                                // Reached only for non-2xx statuses: the error body
                                                                // is read as text and logged, then the call fails
                                                                // with a RuntimeException carrying that body, which
                                                                // the catch turns into an error response.
                                                                log.error("❌ PowerBI API Error {}: {}",
                                                                                clientResponse.statusCode(),
                                                                                errorBody);
                                                                return Mono.error(new RuntimeException(
                                                                                "PowerBI API Error: " + errorBody));
                                                        }))
                                        .bodyToMono(Map.class)
                                        .block();

                        log.info("PowerBI API response: {}", pbiResponse);

                        // Walks results[0].tables[0].rows. For example, a reply whose first result
                        // has a first table with two rows returns those two row maps as results. A
                        // value of the wrong type fails a cast and lands in the catch.
                        if (pbiResponse != null && pbiResponse.containsKey("results")) {
                                List<Map<String, Object>> results = (List<Map<String, Object>>) pbiResponse
                                                .get("results");
                                if (!results.isEmpty()) {
                                        Map<String, Object> firstResult = results.get(0);
                                        List<Map<String, Object>> tables = (List<Map<String, Object>>) firstResult
                                                        .get("tables");
                                        if (tables != null && !tables.isEmpty()) {
                                                // The first table's rows value is passed on as
                                                // found, without copying or checking it.
                                                List<Map<String, Object>> rows = (List<Map<String, Object>>) tables
                                                                .get(0).get("rows");

                                                powerBiQueryLogService.saveLog(daxQuery, "SUCCESS", null);

                                                return PowerBIQueryResponse.builder()
                                                                .status("success")
                                                                .results((List<Object>) (List<?>) rows)
                                                                .build();
                                        }
                                }
                        }

                        // A reply that is missing results or tables, or has empty lists, still
                        // counts as success but returns an empty result list; for instance,
                        // {"results":[]} ends here.
                        powerBiQueryLogService.saveLog(daxQuery, "SUCCESS", null);

                        return PowerBIQueryResponse.builder()
                                        .status("success")
                                        .results(Collections.emptyList())
                                        .build();

                } catch (Exception e) {
                        log.error("Error executing PowerBI query", e);

                        // The exception message becomes both the logged error text and the
                        // response's error field.
                        powerBiQueryLogService.saveLog(daxQuery, "ERROR", e.getMessage());

                        return PowerBIQueryResponse.builder()
                                        .status("error")
                                        .error(e.getMessage())
                                        .build();
                }
        }
}
