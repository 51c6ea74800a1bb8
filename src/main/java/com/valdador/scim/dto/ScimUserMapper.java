/*
 * Builds a new platform User from an incoming SCIM user and the plugin configuration. The user
 * name and number may come from a configured SCIM extension object, and the name falls back to the
 * core SCIM userName. Given and family names and the primary email are copied from core SCIM
 * attributes, while language, active flag and SSO-only flag come from configuration defaults.
 */
package com.valdador.scim.dto;

import com.valdador.pwfl.administration.user.User;
import com.valdador.scim.configuration.ConfigurationDto;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ScimUserMapper {

    public User toUser(ScimUserDto scimUserDto, ConfigurationDto configuration) {
        String userName = Optional.ofNullable(getCustomUserName(scimUserDto, configuration))
                .orElse(scimUserDto.getUserName());
        // Each call puts a new random UUID string in the second constructor argument.
        User newUser = new User(userName, UUID.randomUUID().toString());

        // Unlike the user name, the number has no fallback and is null when the extension does not
        // supply it.
        String number = getCustomNumber(scimUserDto, configuration);

        newUser.setNumber(number);
        newUser.setFirstName(scimUserDto.getName().getGivenName());
        newUser.setLastName(scimUserDto.getName().getFamilyName());

        // The first email flagged primary is used; if none is flagged, IllegalStateException
        // aborts the whole mapping.
        newUser.setEmail(scimUserDto.getEmails().stream()
                .filter(ScimUserDto.Email::getPrimary)
                .map(ScimUserDto.Email::getValue)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Primary email not found")));

        newUser.setLanguage(configuration.getDefaultLanguage());
        newUser.setActive(configuration.isDefaultActive());
        newUser.setOnlySsoLogin(configuration.isDefaultOnlySSOLogin());

        return newUser;
    }

    private String getCustomUserName(ScimUserDto scimUserDto, ConfigurationDto configuration) {
        return getCustomUserFieldValue(scimUserDto, configuration, config -> config.getMapping().getUserName());
    }

    private String getCustomNumber(ScimUserDto scimUserDto, ConfigurationDto configuration) {
        return getCustomUserFieldValue(scimUserDto, configuration, config -> config.getMapping().getNumber());
    }

    /**
     * Returns null at any of three gates: no extension URN configured, no or empty object under
     * that URN in the SCIM payload, or no field name in the mapping. Example: URN "urn:x", mapping
     * userName "login", extensions {"urn:x": {"login": "jd"}} gives "jd".
     */
    private String getCustomUserFieldValue(ScimUserDto scimUserDto, ConfigurationDto configuration,
                                           Function<ConfigurationDto.UserExtension, String> fieldMapper) {
        ConfigurationDto.UserExtension configUserExtension = configuration.getUserExtension();

        if (configUserExtension == null || StringUtils.isBlank(configUserExtension.getUrn())) {
            return null;
        }

        // The extension entry is cast to a map on the assumption that it is a JSON object.
        Map<String, Object> userExtensionsFromScim = (Map<String, Object>) scimUserDto.getExtensions()
                .get(configUserExtension.getUrn());

        if (userExtensionsFromScim == null || userExtensionsFromScim.isEmpty()) {
            return null;
        }

        String mappedScimFieldName = fieldMapper.apply(configUserExtension);

        if (StringUtils.isBlank(mappedScimFieldName)) {
            return null;
        }

        Object value = userExtensionsFromScim.get(mappedScimFieldName);

        // Non-string values are converted with toString, e.g. the number 42 becomes "42".
        return value != null ? value.toString() : null;
    }

}
