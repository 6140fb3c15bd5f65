/*
 * Supplies Spring with a WebClient builder bean for injection into other components.
 */
package ixlalix.backagrota.logic.lhia.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

@Configuration
public class WebClientConfig {

    @Bean
    public WebClient.Builder webClient() {
        // Returned with no base URL, headers or codecs preset.
        return WebClient.builder();
    }
}
