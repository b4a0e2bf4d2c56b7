/*
 * Boots a Weld-based CDI container through DeltaSpike's container loader, handing it the Weld
 * instance given to the constructor, and then starts its contexts. Once the container is up,
 * initialize binds the bean manager into JNDI, calls startup on each Weld service that implements
 * EuphoriaService, and then initializes the Euphoria singleton. shutdown disposes Euphoria and
 * stops the container. It is reached from close and from a JVM shutdown hook, and it runs at most
 * once because it clears cdiContainer.
 */
package com.obrilio.euphoria;

import com.google.common.collect.Maps;
import com.obrilio.euphoria.deltaspike.EuphoriaContainerControl;
import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.resource.ResourceInjectionServicesDelegate;
import com.obrilio.euphoria.utils.Errors;

import java.util.Map;

import javax.naming.NamingException;

import org.apache.deltaspike.cdise.api.CdiContainerLoader;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.injection.spi.ResourceInjectionServices;
import org.jboss.weld.manager.api.WeldManager;

public class Bootstrap implements AutoCloseable {
	private Weld weld;
	private EuphoriaContainerControl cdiContainer;

	public Bootstrap() {
		this(new Weld());
	}

	public Bootstrap(Weld weld) {
		this.weld = weld;
	}

	public void initialize() {
		// The cast needs the container found by CdiContainerLoader to be EuphoriaContainerControl;
		// any other implementation fails here with ClassCastException.
		cdiContainer = (EuphoriaContainerControl) CdiContainerLoader.getCdiContainer();

		Map<String, Object> properties = Maps.newHashMap();
		// setup cdi container for Euphoria
		properties.put("weld", weld);
		// The container reads the Weld instance from the "weld" property during boot.
		cdiContainer.boot(properties);
		// Start up needed contexts for Euphoria.
		cdiContainer.getContextControl().startContexts();

		// Euphoria is resolved before the services start so each service receives the same
		// singleton.
		Euphoria euphoria = getContainer().select(Euphoria.class).get();
		// register EE specification JNDI.
		registerJNDI();

		WeldManager weldManager = getWeldManager();

		// Load service to Euphoria.
		weldManager.getServices().entrySet().stream()
				.map(Map.Entry::getValue)
				.filter(s -> s instanceof EuphoriaService)
				.map(s -> (EuphoriaService) s)
				.forEach(s -> s.startup(euphoria));

		// initialize Euphoria.
		euphoria.initialize();

		// The hook runs shutdown at JVM exit; if close already ran, the hook finds cdiContainer
		// null and does nothing.
		Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
	}

	public void shutdown() {
		if (cdiContainer != null && getContainer() != null) {
			Euphoria euphoria = getContainer().select(Euphoria.class).get();
			euphoria.shutdown();

			cdiContainer.shutdown();
			// Clearing the field makes later shutdown or close calls no-ops and makes getEuphoria
			// return null.
			cdiContainer = null;
		}
	}

	public Euphoria getEuphoria() {
		return cdiContainer != null ? getContainer().select(Euphoria.class).get() : null;
	}

	/**
	 * Needs initialize to have run first, because cdiContainer is null before that and after
	 * shutdown.
	 */
	public WeldContainer getContainer() {
		return cdiContainer.getWeldContainer();
	}

	@Override
	public void close() {
		this.shutdown();
	}

	private void registerJNDI() {
		try {
			WeldManager weldManager = (WeldManager) this.getContainer().getBeanManager();
			ResourceInjectionServicesDelegate resourceInjectionServices = (ResourceInjectionServicesDelegate) weldManager.getServices().get(ResourceInjectionServices.class);
			// Needs the ResourceInjectionServices entry to be a ResourceInjectionServicesDelegate;
			// its naming context then holds the manager under java:comp/BeanManager.
			resourceInjectionServices.getContext().bind("java:comp/BeanManager", weldManager);
		} catch (NamingException e) {
			throw Errors.service(e, "Bind BeanManager to JNDI context failed");
		}
	}

	public WeldManager getWeldManager() {
		if (cdiContainer != null) {
			return (WeldManager) cdiContainer.getBeanManager();
		}
		throw new EuphoriaException("Euphoria is not initialized.");
	}
}
