/*
 * JPA entity for the messages table, tied to its conversation by the plain conversationId value
 * rather than a JPA relation. It holds the wamid, sender, type and creation time.
 */
package ixlalix.backagrota.logic.lhia.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "messages")
@NoArgsConstructor
@AllArgsConstructor
public class Message {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long conversationId;
    private String wamid;
    private String sender;
    private String type;

    /**
     * TEXT columns let the content and the raw body exceed the default string column length.
     */
    @Column(columnDefinition = "TEXT")
    private String content;

    @Column(columnDefinition = "TEXT")
    private String rawBody;

    private LocalDateTime createdAt;
}
