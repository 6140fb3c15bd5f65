/*
 * Checks how ExtractData.extraerContenido words each WhatsApp message type from its JSON node.
 * Text gives the body and a sticker gives its id. Image and document give a bracketed label with
 * an optional caption or filename, and list and button replies give labelled title-and-id strings.
 * A missing id, an unhandled interactive kind or type, and blank text all give an empty string.
 */
package ixlalix.backagrota.logic.lhia.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class ExtractDataTest {

    private final ExtractData extractData = new ExtractData();
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void wordsEachMessageType() throws Exception {
        assertThat(extract("text", "{\"text\":{\"body\":\"hola\"}}")).isEqualTo("hola");
        assertThat(extract("sticker", "{\"sticker\":{\"id\":\"st-1\"}}")).isEqualTo("st-1");
        assertThat(extract("image", "{\"image\":{\"id\":\"i1\",\"caption\":\"factura\"}}"))
                .isEqualTo("[Image] ID: i1, Descripción: factura");
        assertThat(extract("document", "{\"document\":{\"id\":\"d1\",\"filename\":\"ventas.pdf\"}}"))
                .isEqualTo("[Document] ID: d1, Archivo: ventas.pdf");
        assertThat(extract("image", "{\"image\":{\"id\":\"i2\"}}")).isEqualTo("[Image] ID: i2");
        // A caption without an id gives an empty string rather than a partial label.
        assertThat(extract("image", "{\"image\":{\"caption\":\"sin id\"}}")).isEmpty();
        assertThat(extract("interactive", "{\"interactive\":{\"list_reply\":{\"id\":\"l1\",\"title\":\"Marzo\"}}}"))
                .isEqualTo("RESPUESTA LISTA: Marzo (ID: l1)");
        assertThat(extract("interactive", "{\"interactive\":{\"button_reply\":{\"id\":\"b1\",\"title\":\"Sí\"}}}"))
                .isEqualTo("RESPUESTA BOTÓN: Sí (ID: b1)");
        assertThat(extract("interactive", "{\"interactive\":{\"list_reply\":{\"title\":\"sin id\"}}}")).isEmpty();
        assertThat(extract("interactive", "{\"interactive\":{\"type\":\"nfm_reply\"}}")).isEmpty();
        assertThat(extract("location", "{\"location\":{\"latitude\":4.6}}")).isEmpty();
        // A whitespace-only body counts as empty, so the body is trimmed before the check.
        assertThat(extract("text", "{\"text\":{\"body\":\"   \"}}")).isEmpty();
    }

    private String extract(String type, String message) throws Exception {
        return extractData.extraerContenido(mapper.readTree(message), type);
    }
}
