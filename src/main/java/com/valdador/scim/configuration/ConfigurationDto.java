/*
 * Lombok data holder for plugin settings; ScimUserMapper reads its language, active and SSO-only
 * defaults and its user extension, whose URN and mapping select SCIM extension fields.
 */
package com.valdador.scim.configuration;

import lombok.Data;

@Data
public class ConfigurationDto {

    private String defaultGroup;
    private String defaultLanguage;
    private boolean defaultActive;
    private boolean defaultOnlySSOLogin;
    private String deactivationTargetUserName;
    private UserExtension userExtension;


    @Data
    public static class UserExtension {

        private String urn;
        private Mapping mapping;

    }

    @Data
    public static class Mapping {

        /**
         * Key inside the extension object whose value becomes the user name; if blank, the SCIM
         * userName is kept.
         */
        private String userName;
        private String number;

    }

}
