package ixlalix.backagrota.logic.lhia.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class JsonLogger {

    private final ObjectMapper objectMapper;

    /**
     * Loguea un objeto como JSON bien formateado con un encabezado.
     * @param header Un título para el log (ej: "Payload de WhatsApp")
     * @param jsonObject El objeto (DTO, Map, etc.) a convertir y loguear.
     */
    public void logJson(String header, Object jsonObject) {
        try {
            String prettyJson = objectMapper.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(jsonObject);

            // The logged size is prettyJson.length(), which counts characters, not UTF-8 bytes.
            // For example, "ñ" adds 1 here but takes 2 bytes.
            log.info("{} ({} bytes):{}",
                    header,
                    prettyJson.length(),
                    prettyJson);

        } catch (Exception e) {
            // Serialization errors are logged and swallowed, so callers never see a failure from
            // logJson.
            log.error("Error formateando JSON para log", e);
        }
    }
}
