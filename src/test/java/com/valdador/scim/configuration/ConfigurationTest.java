/*
 * Starts the whole application with its configuration folder moved to a temporary directory. It
 * then checks that start-up writes the default SCIM configuration file there, and that the schema
 * endpoint serves the form schema for that file only.
 */
package com.valdador.scim.configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ConfigurationTest {

    @TempDir
    static Path configurationFolder;

    @DynamicPropertySource
    static void configurationFolder(DynamicPropertyRegistry registry) {
        // Overrides the default folder "config" read by ConfigurationFileService, so start-up
        // writes into the temporary directory.
        registry.add("configuration.folder", configurationFolder::toString);
    }

    @Autowired
    private ConfigurationFileService configurationFileService;

    @Autowired
    private MockMvc mockMvc;

    private byte[] resource(String name) throws Exception {
        // A leading slash resolves from the classpath root; a missing resource gives null, and the
        // call then fails with NullPointerException.
        return getClass().getResourceAsStream(name).readAllBytes();
    }

    @Test
    void startInstallsTheDefaultConfiguration() throws Exception {
        // The file lands under the plug-in key "scim" and must match the bundled initConfig.json
        // byte for byte.
        assertThat(configurationFileService.readFile("scim", "SCIM Config"))
                .hasBinaryContent(resource("/initConfig.json"));
    }

    @Test
    void onlyTheScimConfigGetsTheFormSchema() throws Exception {
        mockMvc.perform(get("/configuration/schema").param("file", "SCIM Config"))
                .andExpect(status().isOk())
                .andExpect(content().bytes(resource("/configGraphicSchema.js")));
        // Any other file name gets 404, because the endpoint maps a null schema stream to 404.
        mockMvc.perform(get("/configuration/schema").param("file", "Other Config"))
                .andExpect(status().isNotFound());
    }

}
