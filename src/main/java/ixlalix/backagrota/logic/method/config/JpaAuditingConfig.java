/*
 * Enables Spring Data JPA auditing for the application's entities, with no further settings.
 */
package ixlalix.backagrota.logic.method.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@Configuration
@EnableJpaAuditing
public class JpaAuditingConfig {
}
