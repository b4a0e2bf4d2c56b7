/*
 * Logs an ASCII-art banner at info level on each call, naming the application class.
 */
package com.obrilio.euphoria.utils;

import org.apache.logging.log4j.Logger;

public class Banner {

    /**
     * The final {} is a log4j placeholder; show fills it with the fully qualified class name, e.g.
     * a.b.App.
     */
    private static final String BANNER = "\n"
            + "  ______             _                _\n"
            + " |  ____|           | |              (_)\n"
            + " | |__  _   _ _ __  | |__   ___  _ __ _  __ _\n"
            + " |  __|| | | | '_ \\ | '_ \\ / _ \\| '__| |/ _` |\n"
            + " | |___| |_| | |_) || | | | (_) | |  | | (_| |\n"
            + " |______\\__,_| .__/ |_| |_|\\___/|_|  |_|\\__,_|\n"
            + "             | |\n"
            + "             |_|   {}\n";

    private Banner() {
    }

    public static void show(Logger logger, Class<?> appClass) {
        logger.info(BANNER, appClass.getName());
    }
}
