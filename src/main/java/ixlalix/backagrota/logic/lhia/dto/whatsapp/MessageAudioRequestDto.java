/*
 * Jackson-mapped payload for sending an audio message by link. The two messaging fields use
 * snake_case JSON names, and the audio URL sits in a nested object.
 */
package ixlalix.backagrota.logic.lhia.dto.whatsapp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MessageAudioRequestDto {
    @JsonProperty("messaging_product")
    private String messagingProduct;

    @JsonProperty("recipient_type")
    private String recipientType;

    private String to;
    private String type;
    private AudioContentDto audio;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AudioContentDto {
        /**
         * Serialized as the only field inside the "audio" object.
         */
        private String link;
    }
}
