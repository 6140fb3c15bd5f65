/*
 * Exposes one RestClient bean, created with default settings and no base URL, for injection
 * elsewhere.
 */
package ixlalix.backagrota.logic.method.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestClient;

@Configuration
public class RestClientConfig {

    @Bean
    public RestClient restClient() {
        return RestClient.create();
    }
}
