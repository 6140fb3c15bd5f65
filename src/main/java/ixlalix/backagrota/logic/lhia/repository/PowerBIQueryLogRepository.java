/*
 * JPA repository for PowerBIQueryLog entities with Long ids, exposing only the CRUD methods
 * inherited from JpaRepository.
 */
package ixlalix.backagrota.logic.lhia.repository;

import ixlalix.backagrota.logic.lhia.model.PowerBIQueryLog;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PowerBIQueryLogRepository extends JpaRepository<PowerBIQueryLog, Long> {
}
