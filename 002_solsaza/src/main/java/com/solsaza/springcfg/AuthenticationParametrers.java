/*
 * Keeps the API key header name and key in static fields so static code such as
 * AuthenticationService can read them without injection. The instance setters write those statics,
 * and SpringConfig's authParams bean calls them.
 */
package com.solsaza.springcfg;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationParametrers {
    
    /**
     * Stays null until setHeader runs. AuthenticationService treats a null header the same as
     * "none".
     */
    private static String header;
    private static String key;
    
    /*Название заголовка в котором ожидается API ключ*/
    @Value("${security.api-header:none}")
    private String AUTH_TOKEN_HEADER_NAME;
    
    /*Используемый API ключ*/
    @Value("${security.api-key:none}")
    private String AUTH_TOKEN;
    
    public void setHeader(String _header) {
        header = _header;
    }
    
    public void setKey(String _key) {
        key = _key;
    }
    
    public static String getHeader() {
        return header;
    }
    
    public static String getKey() {
        return key;
    }
    
}
