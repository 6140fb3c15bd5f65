/*
 * Registers the injected audit interceptor with Spring MVC, so it runs on each request whose path
 * falls under /api/.
 */
package ixlalix.backagrota.logic.method.config;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@RequiredArgsConstructor
public class WebConfig implements WebMvcConfigurer {

    private final AuditInterceptor auditInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Todas las rutas de la API
        registry.addInterceptor(auditInterceptor)
                .addPathPatterns("/api/**");
    }
}
