/*
 * Spring Security token whose principal is the API key string. It marks itself authenticated as
 * soon as it is constructed, so whoever creates it must already have checked the key.
 */
package com.solsaza.springcfg;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class ApiKeyAuthentication extends AbstractAuthenticationToken {
  private final String apiKey;

  public ApiKeyAuthentication(final String apiKey,
      final Collection<? extends GrantedAuthority> authorities) {
    super(authorities);
    this.apiKey = apiKey;
    setAuthenticated(true);
  }

  //не используется, но для спринга это нужно, поэтому делаем заглушку
  @Override
  public Object getCredentials() {
    return null;
  }

  @Override
  public Object getPrincipal() {
    return apiKey;
  }
}
