/*
 * Spring MVC interceptor that reports each request to AuditService twice: before the handler runs,
 * and after completion with the response and any exception.
 */
package ixlalix.backagrota.logic.method.config;

import ixlalix.backagrota.logic.method.service.AuditService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
@RequiredArgsConstructor
public class AuditInterceptor implements HandlerInterceptor {

    private final AuditService auditService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        auditService.logRequest(request, handler);
        // Returning true lets the request reach its handler once logRequest returns.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Spring calls this only when preHandle returned true. ex is null if the handler finished
        // without an unhandled exception.
        auditService.logResponse(request, response, handler, ex);
    }
}
