/*
 * Turns a validated JWT into a Spring authentication. The name is the preferred_username claim,
 * and the authorities are the token's roles for the configured client id, each prefixed with ROLE_
 * so hasRole checks match.
 */
package ixlalix.backagrota.logic.method.config;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.stereotype.Component;

@Component
public class JwtAuthConverter implements Converter<Jwt, AbstractAuthenticationToken> {

    @Value("${jwt.client-id}")
    private String clientId;

    @Override
    public AbstractAuthenticationToken convert(Jwt jwt) {
        return new JwtAuthenticationToken(jwt, extractClientRoles(jwt), jwt.getClaimAsString("preferred_username"));
    }

    // Roles de Keycloak del cliente: resource_access.<client-id>.roles
    private Collection<GrantedAuthority> extractClientRoles(Jwt jwt) {
        Map<String, Object> resourceAccess = jwt.getClaimAsMap("resource_access");
        // A missing resource_access claim or a missing client entry gives an empty authority list
        // rather than an error.
        Object client = resourceAccess == null ? null : resourceAccess.get(clientId);
        // Both the client entry and its roles value must have the right types. For example,
        // resource_access {app: {roles: [admin]}} with clientId app gives ROLE_admin.
        if (!(client instanceof Map<?, ?> clientAccess) || !(clientAccess.get("roles") instanceof Collection<?> roles)) {
            return List.of();
        }
        return roles.stream()
                .map(role -> (GrantedAuthority) new SimpleGrantedAuthority("ROLE_" + role))
                .toList();
    }
}
