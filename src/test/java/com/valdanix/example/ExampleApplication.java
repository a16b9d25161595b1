/*
 * Minimal Spring Boot host with two endpoints, each documented in its own swagger group by a
 * Docket, with the vortex sw2 API enabled so its docs can be updated and stored.
 */
package com.valdanix.example;

import com.valdanix.tool.sw2.apidoc.annotation.EnableVortexSw2Api;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * 示例宿主应用：两个swagger分组，供文档更新使用
 *
 */
@SpringBootApplication
@EnableSwagger2
@EnableVortexSw2Api
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/users")
    public String users() {
        return "users";
    }

    @GetMapping("/orders")
    public String orders() {
        return "orders";
    }

    @Bean
    public Docket userDocket() {
        // The ant pattern matches only /users, so the user group documents exactly that path.
        return new Docket(DocumentationType.SWAGGER_2).groupName("user").select().paths(PathSelectors.ant("/users")).build();
    }

    @Bean
    public Docket orderDocket() {
        // The order group likewise covers only /orders, keeping the two groups' documents
        // distinct.
        return new Docket(DocumentationType.SWAGGER_2).groupName("order").select().paths(PathSelectors.ant("/orders")).build();
    }
}
