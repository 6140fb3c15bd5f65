/*
 * Checks that JwtAuthConverter takes the name from preferred_username and turns the roles under
 * resource_access for its configured client into ROLE_-prefixed authorities. Other clients' roles
 * are ignored, and a token without the claim gets no authorities.
 */
package ixlalix.backagrota.logic.method.config;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.test.util.ReflectionTestUtils;

class JwtAuthConverterTest {

    private final JwtAuthConverter converter = new JwtAuthConverter();

    @Test
    void mapsTheClientRolesOfKeycloakToRoleAuthorities() {
        // The converter is built without Spring here, so its clientId is set by reflection to
        // choose whose roles count.
        ReflectionTestUtils.setField(converter, "clientId", "backagrota");

        AbstractAuthenticationToken withRoles = converter.convert(jwt(Map.of(
                "backagrota", Map.of("roles", List.of(WebSecurityConfig.ADMIN, WebSecurityConfig.USER)),
                "otro-cliente", Map.of("roles", List.of("auditor")))));
        assertThat(withRoles.getName()).isEqualTo("ana");
        // The roles keep their order and gain the ROLE_ prefix, so admin becomes ROLE_admin.
        assertThat(withRoles.getAuthorities()).extracting(GrantedAuthority::getAuthority)
                .containsExactly("ROLE_admin", "ROLE_user");

        assertThat(converter.convert(jwt(Map.of("otro-cliente", Map.of("roles", List.of("auditor"))))).getAuthorities()).isEmpty();
        assertThat(converter.convert(jwt(null)).getAuthorities()).isEmpty();
    }

    private static Jwt jwt(Map<String, Object> resourceAccess) {
        Jwt.Builder builder = Jwt.withTokenValue("token").header("alg", "RS256").claim("preferred_username", "ana");
        // Passing null builds a token with no resource_access claim at all.
        return resourceAccess == null ? builder.build() : builder.claim("resource_access", resourceAccess).build();
    }
}
