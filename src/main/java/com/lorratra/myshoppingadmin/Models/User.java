package com.lorratra.myshoppingadmin.Models;

/**
 * The stored login of the admin. The token is the whole Authorization header value.
 */
public class User {
    private String token;

    public User(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
