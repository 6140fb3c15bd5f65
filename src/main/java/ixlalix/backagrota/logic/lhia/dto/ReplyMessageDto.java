/*
 * Outgoing reply body that WhatsAppMessageSender posts as JSON. The builder fills the top-level
 * fields, and Jackson writes messaging_product and recipient_type under their snake_case names.
 * NON_NULL drops null fields from the outer object, so a reply carries only the content block that
 * is set for its type.
 */
package ixlalix.backagrota.logic.lhia.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReplyMessageDto {
    @JsonProperty("messaging_product")
    private String messagingProduct;

    @JsonProperty("recipient_type")
    private String recipientType;

    private String to;
    private String type;
    private TextContent text;
    private InteractiveContent interactive;
    private ImageContent image;

    /**
     * The nested content classes have no builder or all-args constructor, so they are filled
     * through their Lombok setters. They also lack the NON_NULL annotation, so their null fields
     * are still written.
     */
    @Data
    @NoArgsConstructor
    public static class TextContent {
        private String body;
    }

    @Data
    @NoArgsConstructor
    public static class InteractiveContent {
        private InteractiveBody body;
    }

    @Data
    @NoArgsConstructor
    public static class InteractiveBody {
        private String text;
    }

    @Data
    @NoArgsConstructor
    public static class ImageContent {
        private String caption;
    }
}
