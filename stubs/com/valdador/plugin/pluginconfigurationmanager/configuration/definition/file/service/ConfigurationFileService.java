// Stand-in for the platform that loads this plug-in: keeps each plug-in's configuration files in a
// folder on disk, one sub-folder a plug-in key, and stores the init configurations at start.
package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service;

import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.initconfiguration.InitConfigurationDto;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.initconfiguration.InitConfigurationProvider;

import jakarta.annotation.PostConstruct;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ConfigurationFileService {

    private final List<InitConfigurationProvider> initConfigurationProviders;
    private final Plugin plugin;
    @Value("${configuration.folder:config}")
    private Path folder;

    @PostConstruct
    void storeInitConfigurations() throws IOException {
        for (InitConfigurationProvider provider : initConfigurationProviders) {
            for (InitConfigurationDto configuration : provider.getInitConfigurations()) {
                Path file = folder.resolve(plugin.getKey()).resolve(configuration.name());
                try (InputStream content = configuration.content()) {
                    if (Files.notExists(file)) {
                        Files.createDirectories(file.getParent());
                        Files.copy(content, file);
                    }
                }
            }
        }
    }

    public InputStream readFile(String pluginKey, String fileName) throws IOException {
        return Files.newInputStream(folder.resolve(pluginKey).resolve(fileName));
    }

}
