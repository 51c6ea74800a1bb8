/*
 * Registers a single JSON configuration file named "SCIM Config" with the plugin configuration
 * manager, whose initial content is read from the bundled initConfig.json resource;
 * ConfigurationGraphicSchemaProvider recognises the same name.
 */
package com.valdador.scim.configuration;

import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.initconfiguration.InitConfigurationDto;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.initconfiguration.InitConfigurationProvider;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;

import java.io.InputStream;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class InitConfigurationProviderImpl implements InitConfigurationProvider {

    private static final String CONFIG_FILE_NAME = "/initConfig.json";

    @Override
    public List<InitConfigurationDto> getInitConfigurations() {
        // A new stream is opened on every call and handed to the DTO; it is not closed here.
        return List.of(new InitConfigurationDto("SCIM Config", FileType.JSON, getConfig()));
    }

    private InputStream getConfig() {
        // The leading slash resolves from the classpath root, not this class's package; a missing
        // resource yields null.
        return this.getClass().getResourceAsStream(CONFIG_FILE_NAME);
    }

}
