/*
 * Response data holder; Lombok generates accessors, equals, hashCode, toString, a builder and both
 * constructors.
 */
package ixlalix.backagrota.logic.lhia.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MessageResponseDto {
    private String status;
    private int messagesReceived;
    private int repliesCount;
    private long timestamp;
    private String requestId;
    private String intention;
    /**
     * Stays null when omitted from the builder or the no-arg constructor.
     */
    private List<ReplyMessageDto> replies;
}
