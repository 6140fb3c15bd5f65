// Stand-in de executeQueries de Power BI (un motor de datasets), solo lo que backagrota llama:
//   POST /powerbi/executeQueries  con un token emitido por el stand-in de Microsoft, responde "EVALUATE <tabla>"
//                                 con las filas de esa tabla de stubs/powerbi-tables.json; cualquier otra consulta
//                                 o una tabla desconocida, 400 con el error

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PowerBIStub implements HttpHandler {
    private static final Pattern EVALUATE_TABLE = Pattern.compile("(?i)\\s*EVALUATE\\s+'?([^']+?)'?\\s*");

    private final JsonNode tables;

    public PowerBIStub() throws IOException {
        tables = Stubs.JSON.readTree(new File("stubs/powerbi-tables.json"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!MicrosoftStub.ISSUED_TOKENS.contains(Stubs.bearer(exchange))) {
            Stubs.json(exchange, 403, Map.of("error", Map.of("code", "PowerBINotAuthorizedException")));
            return;
        }
        String query = Stubs.JSON.readTree(exchange.getRequestBody()).path("queries").path(0).path("query").asText();
        Matcher matcher = EVALUATE_TABLE.matcher(query);
        if (!matcher.matches() || !tables.has(matcher.group(1))) {
            Stubs.json(exchange, 400, Map.of("error", Map.of("code", "DatasetExecuteQueriesError",
                    "message", "Failed to resolve the query: " + query)));
            return;
        }
        Stubs.json(exchange, 200, Map.of("results", List.of(Map.of("tables", List.of(Map.of("rows", tables.get(matcher.group(1))))))));
    }
}
