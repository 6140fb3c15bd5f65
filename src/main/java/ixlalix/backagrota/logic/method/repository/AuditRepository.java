/*
 * Spring Data JPA repository for AuditLog entities with Long ids; AuditServiceImpl persists
 * entries through its inherited save.
 */
package ixlalix.backagrota.logic.method.repository;

import ixlalix.backagrota.logic.method.model.AuditLog;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuditRepository extends JpaRepository<AuditLog, Long> {
}
