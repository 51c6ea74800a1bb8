// Stand-in for the platform that loads this plug-in: only the members the plug-in calls.
package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.graphicschema;

import java.io.InputStream;

public interface ConfigurationFileGraphicSchemaProvider {

    InputStream readSchema();

    InputStream readSchemaForFile(String fileName);

}
