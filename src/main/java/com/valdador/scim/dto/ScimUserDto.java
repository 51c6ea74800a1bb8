package com.valdador.scim.dto;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class ScimUserDto {

    private String id;
    private String userName;
    private String userType;
    private Boolean active;
    private Name name;
    private List<Email> emails;

    /**
     * Every other top-level property of the SCIM user, such as schemas and extensions by urn.
     */
    @Getter(onMethod_ = @JsonAnyGetter)
    @Setter(AccessLevel.NONE)
    @JsonAnySetter
    private Map<String, Object> extensions = new LinkedHashMap<>();


    @Data
    public static class Name {

        private String givenName;
        private String familyName;

    }

    @Data
    public static class Email {

        private String value;
        private Boolean primary;

        /**
         * An email that carries no flag is not primary.
         */
        public boolean getPrimary() {
            return Boolean.TRUE.equals(primary);
        }

    }

}
