/*
 * JPA repository for Conversation entities keyed by Long ids.
 */
package ixlalix.backagrota.logic.lhia.repository;

import ixlalix.backagrota.logic.lhia.model.Conversation;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConversationRepository extends JpaRepository<Conversation, Long> {
    /**
     * Derived query; empty Optional when none matches.
     */
    Optional<Conversation> findByWhatsapp(String whatsapp);
}
