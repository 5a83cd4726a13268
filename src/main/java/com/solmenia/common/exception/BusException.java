/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.solmenia.common.exception;

public class BusException  extends RuntimeException{

    public BusException(){
        super();
    }
    public BusException(String message){
        super(message);
    }
    public BusException(String message,Throwable cause){
        super(message, cause);
    }
    public BusException(Throwable cause) {
        super(cause);
    }
}
