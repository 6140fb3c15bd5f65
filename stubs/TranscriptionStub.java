// Stand-in de la API de transcripción de voz a texto (transcription.api.url). No reconoce voz: responde
// {"transcripcion": ...} con los bytes del archivo subido (parte "file") leídos como texto UTF-8, de modo que
// una "nota de voz" de prueba es un archivo de texto pequeño.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class TranscriptionStub implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] file = Stubs.filePart(exchange, exchange.getRequestBody().readAllBytes());
        if (file == null) {
            Stubs.json(exchange, 400, Map.of("detail", "Falta el archivo"));
            return;
        }
        Stubs.json(exchange, 200, Map.of("transcripcion", new String(file, StandardCharsets.UTF_8).trim()));
    }
}
