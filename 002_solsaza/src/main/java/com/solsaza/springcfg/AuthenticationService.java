/*
 * Decides for each request whether an API key is required and builds the resulting authentication
 * from the static AuthenticationParametrers values.
 */
package com.solsaza.springcfg;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;

public class AuthenticationService {

  public static Authentication getAuthentication(final HttpServletRequest request) {

    final String header = AuthenticationParametrers.getHeader();
    // A null or "none" header name disables the check. In that case every request gets an
    // authentication whose principal is "EMPTY".
    if (header != null && !header.equals("none")) {
        final String apiKey = request.getHeader(header);

        // A missing header, or one whose value differs from the configured key, throws
        // BadCredentialsException rather than returning null.
        if (apiKey != null && apiKey.equals(AuthenticationParametrers.getKey())) {
            return new ApiKeyAuthentication(apiKey, AuthorityUtils.NO_AUTHORITIES);
        }
        throw new BadCredentialsException("Invalid API Key");
    }
    return new ApiKeyAuthentication("EMPTY", AuthorityUtils.NO_AUTHORITIES);
  }
}
