/*
 * Callbacks that close the options and language panels, each with a refresh flag.
 */
package com.ixdalio.meteocommon.menu;

public interface OptionsInterface {

    void closeOptions(boolean refresh);

    void closeLanguages(boolean refresh);

}
