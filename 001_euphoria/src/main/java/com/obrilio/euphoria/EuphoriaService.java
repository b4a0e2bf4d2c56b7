package com.obrilio.euphoria;

/**
 * Extension for service start up.
 */
public interface EuphoriaService {
	/**
	 * Euphoria service startup.
	 *
	 * @param euphoria the singleton Euphoria instance.
	 */
	void startup(Euphoria euphoria);
}
