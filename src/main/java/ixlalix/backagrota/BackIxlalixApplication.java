/*
 * Boots the Spring application context, whose component scan finds the controllers and services
 * under this package.
 */
package ixlalix.backagrota;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BackIxlalixApplication {

    public static void main(String[] args) {
        SpringApplication.run(BackIxlalixApplication.class, args);
    }

}
