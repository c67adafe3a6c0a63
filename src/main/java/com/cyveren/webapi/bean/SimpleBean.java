/*
 * Lets a JSON answer holding only a message be read through msg.
 */
package com.cyveren.webapi.bean;

/**
 * An answer that carries only a message.
 */
public class SimpleBean extends Bean {
    public String msg;
}
