/*
 * Serves the configuration editor schema from the bundled classpath resource, both for the default
 * request and for the file named "SCIM Config", the name InitConfigurationProviderImpl registers.
 */
package com.valdador.scim.configuration;

import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.graphicschema.ConfigurationFileGraphicSchemaProvider;

import java.io.InputStream;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationGraphicSchemaProvider implements ConfigurationFileGraphicSchemaProvider {

    private static final String CONFIG_GRAPHIC_SCHEMA_FILE = "/configGraphicSchema.js";

    @Override
    public InputStream readSchema() {
        return this.getClass().getResourceAsStream(CONFIG_GRAPHIC_SCHEMA_FILE);
    }

    @Override
    public InputStream readSchemaForFile(final String fileName) {
        // The name is compared exactly and case-sensitively.
        if("SCIM Config".equals(fileName)){
            return this.getClass().getResourceAsStream(CONFIG_GRAPHIC_SCHEMA_FILE);
        }
        // Any other file name gets null, so callers must expect no schema.
        return null;
    }

}
