/*
 * JPA entity for the powerbi_query_logs table, written by PowerBIQueryLogServiceImpl with a
 * WhatsApp number, a query and afterRLS text. All three are TEXT columns, so no VARCHAR size caps
 * their length.
 */
package ixlalix.backagrota.logic.lhia.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "powerbi_query_logs")
@NoArgsConstructor
@AllArgsConstructor
public class PowerBIQueryLog {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(columnDefinition = "TEXT")
    private String whatsapp;

    @Column(columnDefinition = "TEXT")
    private String query;

    @Column(columnDefinition = "TEXT")
    private String afterRLS;
}
