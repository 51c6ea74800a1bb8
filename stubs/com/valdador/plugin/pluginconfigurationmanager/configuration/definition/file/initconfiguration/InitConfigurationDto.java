// Stand-in for the platform that loads this plug-in: only the members the plug-in calls.
package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.initconfiguration;

import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.model.FileType;

import java.io.InputStream;

public record InitConfigurationDto(String name, FileType type, InputStream content) {
}
