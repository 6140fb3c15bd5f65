/*
 * Accepts Power BI query requests at POST /api/powerbi/queries and hands them synchronously to
 * PowerBIService, returning whatever it produces as the body of a 200 response.
 */
package ixlalix.backagrota.logic.method.controller;

import ixlalix.backagrota.logic.method.model.PowerBIQueryRequest;
import ixlalix.backagrota.logic.method.service.PowerBIService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/powerbi")
public class PowerBIController {

    private final PowerBIService powerBiService;

    public PowerBIController(PowerBIService powerBiService) {
        this.powerBiService = powerBiService;
    }

    @PostMapping("/queries")
    public ResponseEntity<Object> executeQuery(
            @RequestBody PowerBIQueryRequest request) {
        // PowerBIServiceImpl catches its own failures and reports them in the response's status
        // field, so failed queries also reach the client with HTTP 200 here.
        Object result = powerBiService.executeQuery(request);
        return ResponseEntity.ok(result);
    }
}
