/*
 * SCIM ListResponse envelope, serialised by Jackson with the SCIM attribute names, including the
 * capitalised "Resources".
 */
package com.valdador.scim.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScimListResponse<T> {

    @JsonProperty("schemas")
    private String[] schemas = new String[]{"urn:ietf:params:scim:api:messages:2.0:ListResponse"};

    @JsonProperty("totalResults")
    private int totalResults;

    @JsonProperty("startIndex")
    private int startIndex = 1;

    @JsonProperty("itemsPerPage")
    private int itemsPerPage;

    @JsonProperty("Resources")
    private List<T> resources;

    /**
     * Treats the list as one complete page: totalResults and itemsPerPage both equal its size and
     * startIndex stays 1, e.g. three users give 3, 3, 1.
     */
    public ScimListResponse(List<T> resources) {
        this.resources = resources;
        this.totalResults = resources.size();
        this.itemsPerPage = resources.size();
    }

}
