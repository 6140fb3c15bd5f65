/*
 * JPA entity for the conversations table, holding a WhatsApp number with its username, creation
 * time and last interaction time. ConversationServiceImpl looks rows up by that number, and id
 * comes from an identity column.
 */
package ixlalix.backagrota.logic.lhia.model;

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
@Table(name = "conversations")
@NoArgsConstructor
@AllArgsConstructor
public class Conversation {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String whatsapp;

    private String username;
    private LocalDateTime createdAt;
    private LocalDateTime lastInteraction;
}
