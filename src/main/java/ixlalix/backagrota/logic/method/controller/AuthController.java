/*
 * Exposes two token endpoints under /api/auth, each passing straight through to a service and
 * wrapping the emitted value in a 200 response. The Microsoft endpoint wraps the value from
 * AuthService in a MicrosoftTokenResponse. The login endpoint forwards the request's username and
 * password to KeycloakService and returns its token response unchanged.
 */
package ixlalix.backagrota.logic.method.controller;

import ixlalix.backagrota.logic.lhia.service.AuthService;
import ixlalix.backagrota.logic.method.model.KeycloakTokenResponse;
import ixlalix.backagrota.logic.method.model.LoginRequest;
import ixlalix.backagrota.logic.method.model.MicrosoftTokenResponse;
import ixlalix.backagrota.logic.method.service.KeycloakService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/api/auth")
public class AuthController {

    private final AuthService authService;
    private final KeycloakService keycloakService;

    public AuthController(AuthService authService, KeycloakService keycloakService) {
        this.authService = authService;
        this.keycloakService = keycloakService;
    }

    @GetMapping("/microsoft-token")
    public Mono<ResponseEntity<MicrosoftTokenResponse>> getMicrosoftToken() {
        // The token value goes through the MicrosoftTokenResponse constructor; if the Mono
        // completes empty, neither map runs and no ResponseEntity is built.
        return authService.getToken()
                .map(token -> new MicrosoftTokenResponse(token))
                .map(ResponseEntity::ok);
    }

    @PostMapping("/login")
    public Mono<ResponseEntity<KeycloakTokenResponse>> login(@RequestBody LoginRequest request) {
        // An error from the Keycloak call skips the map and propagates as the Mono's error.
        return keycloakService.login(request.getUsername(), request.getPassword())
                .map(ResponseEntity::ok);
    }
}
