package com.cyveren.webapi.bean;

/**
 * Base of the beans that the server's JSON answers are mapped onto.
 */
public class Bean {
}
