// Stand-in del agente MCP de LHIA (api.client.mcp), el agente LLM que responde a los usuarios. No tiene
// modelo: responde un MessageResponseDto con una sola respuesta de texto armada con lo que recibió
// (el texto y context.userName).

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class McpStub implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonNode request = Stubs.JSON.readTree(exchange.getRequestBody());
        String text = request.path("text").path("body").asText();
        String userName = request.path("context").path("userName").asText();
        Map<String, Object> reply = Map.of(
                "messaging_product", "whatsapp",
                "recipient_type", "individual",
                "to", request.path("to").asText(),
                "type", "text",
                "text", Map.of("body", "Hola " + userName + ", recibí tu consulta: " + text));
        Stubs.json(exchange, 200, Map.of(
                "status", "ok",
                "messagesReceived", 1,
                "repliesCount", 1,
                "timestamp", System.currentTimeMillis(),
                "requestId", UUID.randomUUID().toString(),
                "replies", List.of(reply)));
    }
}
