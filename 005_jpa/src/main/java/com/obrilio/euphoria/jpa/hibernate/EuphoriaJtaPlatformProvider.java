/*
 * Gives Hibernate a new EuphoriaJtaPlatform on each call, so every JTA lookup it makes goes
 * through Arjuna's environment bean.
 */
package com.obrilio.euphoria.jpa.hibernate;

import org.hibernate.engine.transaction.jta.platform.spi.JtaPlatform;
import org.hibernate.engine.transaction.jta.platform.spi.JtaPlatformProvider;

/***
 * 实现JtaPlatformProvider接口.
 */
public class EuphoriaJtaPlatformProvider implements JtaPlatformProvider {
	@Override
	public JtaPlatform getProvidedJtaPlatform() {
		return new EuphoriaJtaPlatform();
	}

}
