/*
 * JPA entity for the bot_users table. It links a WhatsApp number to a cedula, name and position,
 * and the database assigns id through an identity column on insert.
 */
package ixlalix.backagrota.logic.lhia.model;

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
@Table(name = "bot_users")
@NoArgsConstructor
@AllArgsConstructor
public class BotUser {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String whatsapp;

    private String cedula;
    private String name;
    private String position;
}
