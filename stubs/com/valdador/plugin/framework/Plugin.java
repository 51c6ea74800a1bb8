// Stand-in for the platform that loads this plug-in: only the members the plug-in calls.
package com.valdador.plugin.framework;

public interface Plugin {

    String getKey();

}
