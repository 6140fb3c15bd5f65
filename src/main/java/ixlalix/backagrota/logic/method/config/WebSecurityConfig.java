/*
 * Configures Spring Security as a stateless JWT resource server. It turns CSRF off, creates no
 * HTTP session, and limits CORS to three fixed origins and four methods. Every endpoint requires a
 * valid bearer token except the login path and the webhook. Validated tokens are turned into
 * authentications by the injected JwtAuthConverter.
 */
package ixlalix.backagrota.logic.method.config;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.cors.CorsConfiguration;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig {

    public static final String ADMIN = "admin";
    public static final String USER = "user";

    private final JwtAuthConverter jwtAuthConverter;

    public WebSecurityConfig(JwtAuthConverter jwtAuthConverter) {
        this.jwtAuthConverter = jwtAuthConverter;
        System.out.println("🛡️ WebSecurityConfig bean creado");
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // With the STATELESS policy no session stores the security context, so every request must
        // carry its own token, and CSRF protection is switched off.
        http
                .csrf(csrf -> csrf.disable())
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .cors(cors -> cors.configurationSource(request -> {
                    // A fresh CorsConfiguration is built for each request. PATCH is not among the
                    // allowed methods, so a browser's cross-origin PATCH fails preflight.
                    CorsConfiguration config = new CorsConfiguration();
                    config.setAllowedOrigins(List.of("http://localhost:8091", "https://studio.botpress.cloud", "https://frontend.example"));
                    config.setAllowedMethods(List.of("GET", "POST", "PUT", "DELETE"));
                    config.setAllowedHeaders(List.of("*"));
                    return config;
                }))
                .authorizeHttpRequests(auth -> auth
                        .requestMatchers("/api/auth/login").permitAll()
                        .requestMatchers("/webhook").permitAll()
                        .requestMatchers("/api/auth/**").authenticated()
                        .requestMatchers("/api/powerbi/**").authenticated()
                        .anyRequest().authenticated()
                )
                .oauth2ResourceServer(oauth2 -> oauth2
                        .jwt(jwt -> jwt.jwtAuthenticationConverter(jwtAuthConverter))
                );

        return http.build();
    }

}
