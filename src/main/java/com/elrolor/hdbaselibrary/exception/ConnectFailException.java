/*
 * Checked IOException subtype, with an optional detail message.
 */
package com.elrolor.hdbaselibrary.exception;

import java.io.IOException;

/**
 * 连不上服务器的异常
 *
 */

public class ConnectFailException extends IOException{public ConnectFailException(){}
    public ConnectFailException(String message){
        super(message);
    }
}
