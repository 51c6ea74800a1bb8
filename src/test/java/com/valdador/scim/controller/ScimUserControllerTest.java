/*
 * Exercises the /scim/v2/Users endpoints through MockMvc on the full application context and
 * checks each outcome both in the JSON answer and in the platform's UserService. All tests share
 * one context and so one user store, which starts with "admin". Each test therefore uses its own
 * user names, and list checks use contains where other users may be present. Every request body
 * comes from user(), so the enterprise extension with employeeNumber "42" and login
 * "<userName>-login" is always sent.
 */
package com.valdador.scim.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.endsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class ScimUserControllerTest {

    private static final String USERS = "/scim/v2/Users";
    /**
     * POSTs use this type and PUTs use plain JSON, so both types the controller consumes are
     * exercised.
     */
    private static final MediaType SCIM_JSON = MediaType.parseMediaType("application/scim+json");

    @TempDir
    static Path configurationFolder;

    @DynamicPropertySource
    static void configurationFolder(DynamicPropertyRegistry registry) {
        registry.add("configuration.folder", configurationFolder::toString);
    }

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private UserService userService;

    private static String user(String userName, String userType, String active, String familyName, boolean primary) {
        return """
                {"userName": "%s", "userType": "%s", "active": %s, "name": {"givenName": "Jo", "familyName": "%s"},
                 "emails": [{"value": "%4$s@example.com", "primary": %s}],
                 "urn:ietf:params:scim:schemas:extension:enterprise:2.0:User": {"employeeNumber": "42", "login": "%1$s-login"}}
                """.formatted(userName, userType, active, familyName, primary);
    }

    private ResultActions create(String userName, String userType) throws Exception {
        return mockMvc.perform(post(USERS).contentType(SCIM_JSON).content(user(userName, userType, "true", "Doe", true)));
    }

    private ResultActions replace(String userName, String active, String familyName) throws Exception {
        return mockMvc.perform(put(USERS + "/" + userName).contentType(MediaType.APPLICATION_JSON)
                .content(user(userName, "Employee", active, familyName, true)));
    }

    /**
     * Gives the userName of every resource in the list answer, without checking the status.
     */
    private List<String> userNames(String filter) throws Exception {
        return JsonPath.read(mockMvc.perform(get(USERS).param("filter", filter)).andReturn().getResponse()
                .getContentAsString(), "$.Resources[*].userName");
    }

    @Test
    void createMakesThePlatformUserFromTheExtensionAndTheConfiguration() throws Exception {
        create("create", "Employee").andExpect(status().isCreated())
                .andExpect(header().string("Location", endsWith("/scim/v2/Users/create")))
                .andExpect(jsonPath("$.active").value(true));
        // The number comes from the extension's employeeNumber; language "en" and the SSO-only
        // flag are not in the request body at all.
        User user = userService.getUser("create");
        assertThat(user.getNumber()).isEqualTo("42");
        assertThat(user.getLanguage()).isEqualTo("en");
        assertThat(user.isActive()).isTrue();
        assertThat(user.isOnlySsoLogin()).isFalse();
    }

    @Test
    void getGivesTheLinkedUser() throws Exception {
        create("get", "Employee");
        // The user is found by the name it was created with, and its SCIM id equals that name.
        mockMvc.perform(get(USERS + "/get")).andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value("get"))
                .andExpect(jsonPath("$.userType").value("Employee"));
    }

    @Test
    void listFiltersByUserName() throws Exception {
        create("list", "Employee");
        mockMvc.perform(get(USERS).param("filter", "userName eq \"list\"")).andExpect(status().isOk())
                .andExpect(jsonPath("$.totalResults").value(1))
                .andExpect(jsonPath("$.Resources[0].userName").value("list"));
    }

    @Test
    void updateChangesUserTypeFamilyNameAndPrimaryEmail() throws Exception {
        // Creates the user with userType null by turning the quoted "Employee" into a bare JSON
        // null, so the PUT below must set it.
        mockMvc.perform(post(USERS).contentType(SCIM_JSON)
                .content(user("update", "Employee", "true", "Doe", true).replace("\"Employee\"", "null")));
        replace("update", "true", "Roe").andExpect(status().isOk()).andExpect(jsonPath("$.userType").value("Employee"));
        User user = userService.getUser("update");
        assertThat(user.getLastName()).isEqualTo("Roe");
        assertThat(user.getEmail()).isEqualTo("Roe@example.com");
    }

    @Test
    void deactivateMakesThePlatformUserInactive() throws Exception {
        create("deactivate", "Employee");
        // Active false routes the PUT to deactivation rather than to update.
        replace("deactivate", "false", "Doe").andExpect(status().isOk()).andExpect(jsonPath("$.active").value(false));
        assertThat(userService.getUser("deactivate").isActive()).isFalse();
    }

    @Test
    void deleteRemovesThePlatformUser() throws Exception {
        create("delete", "Employee");
        mockMvc.perform(delete(USERS + "/delete")).andExpect(status().isNoContent());
        assertThat(userService.getUser("delete")).isNull();
        mockMvc.perform(get(USERS + "/delete")).andExpect(status().isNotFound());
        // The name is free again after deletion, so a new POST with it is not refused.
        create("delete", "Employee").andExpect(status().isCreated());
    }

    @Test
    void filterOperators() throws Exception {
        create("filter-a", "Temp Worker");
        create("filter-b", "Employee");
        // This uses contains and doesNotContain, not an exact match, because users from other
        // tests stay in the shared store.
        assertThat(userNames("userName ne \"filter-a\"")).contains("filter-b").doesNotContain("filter-a");
        assertThat(userNames("userName like \"filter-%\"")).containsExactlyInAnyOrder("filter-a", "filter-b");
        // ilike matches the upper-case pattern, so it ignores case.
        assertThat(userNames("userName ilike \"FILTER-%\"")).containsExactlyInAnyOrder("filter-a", "filter-b");
        assertThat(userNames("userType eq \"Temp Worker\"")).containsExactly("filter-a");
        assertThat(userNames("userName eq")).contains("filter-a", "filter-b");
        // An unsupported operator is not turned into a status; MockMvc rethrows it wrapped, hence
        // the root-cause check.
        assertThatThrownBy(() -> userNames("userName gt \"filter-a\"")).hasRootCauseInstanceOf(NotImplementedException.class);
    }

    @Test
    void aMappedExtensionUserNameWins() throws Exception {
        // Edits the file that start-up copied into the temporary folder so that the userName
        // mapping points at the extension's login; the change takes effect without a restart.
        Path config = configurationFolder.resolve("scim/SCIM Config");
        String defaults = Files.readString(config);
        Files.writeString(config, defaults.replace("\"userName\": \"\"", "\"userName\": \"login\""));
        try {
            create("mapped", "Employee").andExpect(status().isCreated());
        } finally {
            // Restored in finally so the other tests, which share the folder, see the defaults
            // again.
            Files.writeString(config, defaults);
        }
        // The platform user takes "mapped-login" as its name, while the SCIM resource is still
        // found under "mapped".
        assertThat(userService.getUser("mapped-login")).isNotNull();
        assertThat(userService.getUser("mapped")).isNull();
        mockMvc.perform(get(USERS + "/mapped")).andExpect(status().isOk());
    }

    @Test
    void createIsRefusedWithoutPrimaryEmailOrForAnExistingUserName() throws Exception {
        // Without a primary email the create fails with IllegalStateException, which reaches the
        // test through MockMvc, and it leaves neither a platform user nor a SCIM user behind.
        assertThatThrownBy(() -> mockMvc.perform(post(USERS).contentType(SCIM_JSON)
                .content(user("no-primary", "Employee", "true", "Doe", false))))
                .hasRootCauseInstanceOf(IllegalStateException.class);
        assertThat(userService.getUser("no-primary")).isNull();
        mockMvc.perform(get(USERS + "/no-primary")).andExpect(status().isNotFound());
        // "admin" exists from the start of UserService, so this create answers 409.
        create("admin", "Employee").andExpect(status().isConflict());
    }

    @Test
    void anUnknownUserNameGives404() throws Exception {
        // An unknown name gives 404 for update, for deactivation and for delete.
        replace("unknown", "true", "Doe").andExpect(status().isNotFound());
        replace("unknown", "false", "Doe").andExpect(status().isNotFound());
        mockMvc.perform(delete(USERS + "/unknown")).andExpect(status().isNotFound());
    }

}
