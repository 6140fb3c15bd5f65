/*
 * JPA repository for Message entities with Long ids.
 */
package ixlalix.backagrota.logic.lhia.repository;

import ixlalix.backagrota.logic.lhia.model.Message;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MessageRepository extends JpaRepository<Message, Long> {
    /**
     * Returns an empty list when no message matches.
     */
    List<Message> findByConversationId(Long conversationId);
}
