/*
 * Boots the Spring application, enabling auto-configuration, JPA entities and repositories under
 * the basket packages, transactions, scheduling and component scanning. Settings come from an
 * application.properties file under the ProgramData directory. Three beans are defined: an
 * optional CORS mapping, a stateless security chain, and the AuthenticationParametrers bean. The
 * security chain requires authentication on every path and inserts AuthenticationFilter before the
 * username/password filter. The AuthenticationParametrers bean copies the API header and key
 * properties into that class's static fields, where AuthenticationService reads them.
 */
package com.solsaza.springcfg;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.annotation.web.configurers.AuthorizeHttpRequestsConfigurer;
import org.springframework.security.config.annotation.web.configurers.SessionManagementConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@SpringBootConfiguration
@EnableAutoConfiguration
@EntityScan(
        basePackages = {"com.solsaza.ecr2eftweb.basket.entitys"}
)
@EnableJpaRepositories(
        basePackages = {"com.solsaza.ecr2eftweb.basket.repository"}
)
@PropertySource("file:${ProgramData}/ExampleVendor/Ecr2EftWEB/application.properties")
@EnableTransactionManagement
@EnableScheduling
@ComponentScan(basePackages = {"com.solsaza.ecr2eftweb", "com.solsaza.springcfg"})
@Configuration
@EnableWebSecurity
public class SpringConfig {
    
    /*список разрешенных доменов*/
    @Value("${allowOrigins.paths:}")
    private String[] origins;

    /*Enable allowOrigins*/
    @Value("${allowOrigins.enabled:false}")
    private Boolean allowOrigins;

    /*CORS mapping path pattern*/
    @Value("${allowOrigins.mapping:}")
    private String originsMapping;
    
    
    /*Название заголовка в котором ожидается API ключ*/
    @Value("${security.api-header:none}")
    private String AUTH_TOKEN_HEADER_NAME;
    
    /*Используемый API ключ*/
    @Value("${security.api-key:none}")
    private String AUTH_TOKEN;
    
    @Bean
    public WebMvcConfigurer corsConfigurer() {
       return new WebMvcConfigurer() {
          @Override
          public void addCorsMappings(CorsRegistry registry) {
            // Nothing is registered unless allowOrigins.enabled is true. origins comes from
            // allowOrigins.paths, which Spring splits on commas into the array.
            if(allowOrigins) registry.addMapping(originsMapping).allowedOrigins(origins);
          }
       };
    }
    
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        
        // CSRF protection is off and no session is created, so every request must carry its own
        // credentials. HTTP Basic stays enabled alongside the custom filter.
        http
          .csrf(AbstractHttpConfigurer::disable)
          .authorizeHttpRequests(auth -> auth.antMatchers("/**").authenticated())
          .httpBasic(Customizer.withDefaults())
          .sessionManagement(sm-> sm.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
          .addFilterBefore(new AuthenticationFilter(), UsernamePasswordAuthenticationFilter.class)
        ;
        
          return http.build();
          
    }

    /** Параметры авторизации по API ключу для класса AuthenticationFilter*/
    @Bean
    AuthenticationParametrers authParams()
    {
        // Both properties default to "none". AuthenticationService treats a "none" header as no
        // key check, so leaving security.api-header unset yields the "EMPTY" principal for every
        // request.
        AuthenticationParametrers p = new AuthenticationParametrers();
        p.setHeader(AUTH_TOKEN_HEADER_NAME);
        p.setKey(AUTH_TOKEN);
        return p;
    }
   
}
