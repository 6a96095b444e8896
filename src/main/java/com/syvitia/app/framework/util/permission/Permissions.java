/*
 * The three possible outcomes for one permission in a request.
 */
package com.syvitia.app.framework.util.permission;

/**
 * Result of one permission in a request.
 */
enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
