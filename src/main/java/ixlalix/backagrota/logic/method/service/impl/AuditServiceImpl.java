/*
 * Writes audit information in two ways. The request and response hooks only emit log lines. The
 * log method both writes a log line and stores the event as an AuditLog row through
 * AuditRepository. A failed save is logged and not rethrown, so the caller carries on as if
 * auditing had succeeded.
 */
package ixlalix.backagrota.logic.method.service.impl;

import ixlalix.backagrota.logic.method.model.AuditLog;
import ixlalix.backagrota.logic.method.repository.AuditRepository;
import ixlalix.backagrota.logic.method.service.AuditService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class AuditServiceImpl implements AuditService {

    private final AuditRepository auditRepository;

    @Override
    public void logRequest(HttpServletRequest request, Object handler) {
        log.info("Request: {} {}", request.getMethod(), request.getRequestURI());
    }

    @Override
    public void logResponse(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // A non-null exception means the handler failed, so the line is logged at error level with
        // the exception's message. The status shown is whatever the response holds at that point.
        if (ex != null) {
            log.error("Response Error: {} {} - Status: {} - Error: {}", request.getMethod(), request.getRequestURI(),
                    response.getStatus(), ex.getMessage());
        } else {
            log.info("Response: {} {} - Status: {}", request.getMethod(), request.getRequestURI(), response.getStatus());
        }
    }

    @Override
    @Transactional
    public void log(String action, String category, String target, String user, String details, String requestType,
            Object payload) {
        log.info("Audit [{}]: Action={}, Target={}, User={}, Details={}, Type={}", category, action, target, user,
                details, requestType);
        try {
            // The payload is stored as its toString text, so what ends up in the row depends on
            // that type's toString; a null payload stays null.
            AuditLog auditLog = AuditLog.builder()
                    .action(action)
                    .entityName(category) // Mapping category to entity_name
                    .entityId(target) // Mapping target to entity_id
                    .auditor(user)
                    .details(details)
                    .requestType(requestType)
                    .requestPayload(payload != null ? payload.toString() : null)
                    .build();
            auditRepository.save(auditLog);
            log.debug("Audit log persisted successfully");
        } catch (Exception e) {
            log.error("Failed to persist audit log", e);
        }
    }
}
