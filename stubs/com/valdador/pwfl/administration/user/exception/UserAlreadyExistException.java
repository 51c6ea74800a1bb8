// Stand-in for the platform that loads this plug-in: only the members the plug-in calls.
package com.valdador.pwfl.administration.user.exception;

public class UserAlreadyExistException extends Exception {

    public UserAlreadyExistException(String message) {
        super(message);
    }

}
