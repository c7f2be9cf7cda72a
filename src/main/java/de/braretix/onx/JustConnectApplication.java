package de.braretix.onx;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the server: one Spring application over all parts of the program, whose beans are found by scanning
 * de.braretix and com.ellebex.
 */
@SpringBootApplication(scanBasePackages = {"de.braretix", "com.ellebex"})
@ParametersAreNonnullByDefault
public class JustConnectApplication {
  public static void main(final String[] args) {
    SpringApplication.run(JustConnectApplication.class, args);
  }
}
