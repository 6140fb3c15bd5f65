/*
 * Contract for audit logging: hooks that record an HTTP request and its response or failure, plus
 * a method that records one business event with free-form details and a payload.
 */
package ixlalix.backagrota.logic.method.service;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface AuditService {
    void logRequest(HttpServletRequest request, Object handler);
    void logResponse(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex);
    void log(String action, String category, String target, String user, String details, String requestType, Object payload);
}
