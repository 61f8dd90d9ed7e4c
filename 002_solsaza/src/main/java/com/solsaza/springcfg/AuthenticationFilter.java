/*
 * Servlet filter that asks AuthenticationService for an Authentication on each request and stores
 * it in the security context before passing the request down the chain. A BadCredentialsException
 * stops the chain: the reply gets status 401 with the exception's message as its body. Every
 * request passing through is cast to HttpServletRequest and HttpServletResponse, so the filter
 * assumes HTTP.
 */
package com.solsaza.springcfg;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Sets the API key authentication of AuthenticationService; a wrong or missing key is answered
 * with 401.
 */
public class AuthenticationFilter extends GenericFilterBean {

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
      throws IOException, ServletException {
    try {
      Authentication authentication = AuthenticationService.getAuthentication((HttpServletRequest) request);
      SecurityContextHolder.getContext().setAuthentication(authentication);
    } catch (BadCredentialsException exp) {
      HttpServletResponse httpResponse = (HttpServletResponse) response;
      httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      httpResponse.getWriter().print(exp.getMessage());
      // Returning here matters: falling through to the chain would let a request with a bad or
      // missing key reach the controllers.
      return;
    }
    // Reached only after the authentication was set, so later filters and controllers see it in
    // the security context.
    filterChain.doFilter(request, response);
  }
}
