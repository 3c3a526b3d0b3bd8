package com.valdanix.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example device service: takes the libraries in by component scan of com.valdanix.
 */
@SpringBootApplication(scanBasePackages = "com.valdanix")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
