/*
 * JPA entity for audit_logs, usually built with the Lombok builder. details and requestPayload are
 * TEXT columns, so long request bodies fit.
 */
package ixlalix.backagrota.logic.method.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@Data
@Builder
@Entity
@Table(name = "audit_logs")
@EntityListeners(AuditingEntityListener.class)
@NoArgsConstructor
@AllArgsConstructor
public class AuditLog {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String action;
    private String entityName;
    private String entityId;
    private String auditor;

    @Column(columnDefinition = "TEXT")
    private String details;

    private String requestType;

    @Column(columnDefinition = "TEXT")
    private String requestPayload;

    /**
     * The builder leaves this null. Spring Data's AuditingEntityListener sets it on first insert,
     * but only when JPA auditing is enabled in the application.
     */
    @CreatedDate
    private LocalDateTime createdAt;
}
