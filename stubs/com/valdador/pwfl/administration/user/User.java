// Stand-in for the platform that loads this plug-in: only the members the plug-in calls.
package com.valdador.pwfl.administration.user;

import lombok.Data;

@Data
public class User {

    private Long objectId;
    private final String userName;
    private final String password;
    private String number;
    private String firstName;
    private String lastName;
    private String email;
    private String language;
    private Boolean active;
    private boolean onlySsoLogin;

    public Boolean isActive() {
        return active;
    }

}
