/*
 * Turns one incoming WhatsApp message JSON node into a single line of text chosen by the message
 * type. The result is the text body, the sticker ID, a tagged image or document line with its ID
 * plus caption or filename, or a labelled list or button reply. Because path() returns a missing
 * node instead of null, absent fields read as empty text. Unknown types, a missing ID and blank
 * results all yield "".
 */
package ixlalix.backagrota.logic.lhia.utils;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

import org.springframework.stereotype.Service;

@Data
@Service
public class ExtractData {

    /**
     * messageType must not be null, since a switch on a null String throws NullPointerException.
     */
    public String extraerContenido(JsonNode messageNode, String messageType) {
        String extractedContent = switch (messageType) {
            case "text" ->
                    // ✅ Texto regular
                    messageNode.path("text").path("body").asText();

            case "sticker" -> messageNode.path("sticker").path("id").asText();

            case "image", "document" -> {
                // Capitalises only the first letter, e.g. "image" becomes "Image".
                String mediaType = messageType.substring(0, 1).toUpperCase() + messageType.substring(1);
                String caption = messageNode.path(messageType).path("caption").asText("");
                String filename = messageNode.path(messageType).path("filename").asText("");
                String id = messageNode.path(messageType).path("id").asText();

                // No ID gives "". Otherwise the caption wins over the filename, e.g. document ID
                // "42" with filename "a.pdf" and no caption gives "[Document] ID: 42, Archivo:
                // a.pdf".
                yield id.isEmpty()
                        ? ""
                        : !caption.isEmpty()
                        ? String.format("[%s] ID: %s, Descripción: %s", mediaType, id, caption)
                        : !filename.isEmpty()
                        ? String.format("[%s] ID: %s, Archivo: %s", mediaType, id, filename)
                        : String.format("[%s] ID: %s", mediaType, id);
            }

            case "interactive" -> {
                JsonNode listReply = messageNode.path("interactive").path("list_reply");
                JsonNode buttonReply = messageNode.path("interactive").path("button_reply");

                // list_reply is checked first, so when both are present the list reply wins.
                if (!listReply.isMissingNode()) {
                    // ✅ Respuesta a lista (list_reply)
                    String title = listReply.path("title").asText("");
                    String id = listReply.path("id").asText("");
                    // Only the ID is required. An empty title still produces "RESPUESTA LISTA:
                    // (ID: x)".
                    yield id.isEmpty() ? "" : String.format("RESPUESTA LISTA: %s (ID: %s)", title, id);
                } else if (!buttonReply.isMissingNode()) {
                    // ✅ Respuesta a botón (button_reply)
                    String title = buttonReply.path("title").asText("");
                    String id = buttonReply.path("id").asText("");
                    yield id.isEmpty() ? "" : String.format("RESPUESTA BOTÓN: %s (ID: %s)", title, id);
                } else {
                    // Caso defensivo
                    yield "";
                }
            }

            default -> "";
        };

        // Mini-guard para evitar nulos o vacíos inesperados
        if (extractedContent == null || extractedContent.isBlank()) {
            return "";
        }

        return extractedContent;
    }
}
