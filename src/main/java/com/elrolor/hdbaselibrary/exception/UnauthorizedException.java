/*
 * Checked IOException subtype, with an optional detail message.
 */
package com.elrolor.hdbaselibrary.exception;

import java.io.IOException;

/**
 * 没有访问权限的异常
 *
 */

public class UnauthorizedException extends IOException{

    public UnauthorizedException(){}
    public UnauthorizedException(String msg){
        super(msg);
    }
}
