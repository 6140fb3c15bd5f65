/*
 * Spring Data JPA repository for BotUser entities with Long ids, plus two derived single-result
 * lookups.
 */
package ixlalix.backagrota.logic.lhia.repository;

import ixlalix.backagrota.logic.lhia.model.BotUser;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BotUserRepository extends JpaRepository<BotUser, Long> {
    /**
     * Empty Optional when nothing matches.
     */
    Optional<BotUser> findByCedula(String cedula);
    Optional<BotUser> findByWhatsapp(String whatsapp);
}
