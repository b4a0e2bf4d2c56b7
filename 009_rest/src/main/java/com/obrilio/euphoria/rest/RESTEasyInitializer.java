/*
 * When a ServletContainer event arrives, builds a RESTContainer and seeds it with the one
 * discovered Application class if there is exactly one. It then fires the container as an event so
 * other observers can add applications. Each registered instance or class then becomes an Undertow
 * DeploymentInfo that runs a RESTEasy dispatcher servlet, with its context path taken from
 * @ApplicationPath.
 */
package com.obrilio.euphoria.rest;

import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.web.ServletContainer;

import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.servlet.api.ServletInfo;

import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Bean;
import javax.inject.Inject;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.jboss.resteasy.cdi.CdiInjectorFactory;
import org.jboss.resteasy.cdi.ResteasyCdiExtension;
import org.jboss.resteasy.plugins.server.servlet.HttpServlet30Dispatcher;
import org.jboss.resteasy.spi.ResteasyDeployment;

@ApplicationScoped
public class RESTEasyInitializer {
    private final RESTApplicationDiscoveryExtension discoveryExtension;
    private final ResteasyCdiExtension resteasyCdiExtension;
    private final Event<RESTContainer> restEvent;

    @Inject
    public RESTEasyInitializer(RESTApplicationDiscoveryExtension discoveryExtension, ResteasyCdiExtension resteasyCdiExtension,
                               Event<RESTContainer> restEvent) {
        this.discoveryExtension = discoveryExtension;
        this.resteasyCdiExtension = resteasyCdiExtension;
        this.restEvent = restEvent;
    }

    /**
     * The container is built and published before anything is deployed, so observers of the
     * RESTContainer event decide the final set.
     */
    void deployApplication(@Observes ServletContainer servletContainer) {
        RESTContainer container = new RESTContainer();
        List<Bean<? extends Application>> beans = discoveryExtension.getApplicationBeans();
        // With zero or several discovered applications none is chosen, and only what observers add
        // gets deployed.
        if (beans.size() == 1) {
            Bean<? extends Application> bean = beans.get(0);
            LOG.REST.info("Find 1 rest application {}, automatic discovery will be enabled.", bean.getBeanClass().getSimpleName());
            container.addApplication((Class<? extends Application>) bean.getBeanClass());
        } else {
            LOG.REST.info("Find {} rest applications, automatic discovery will be disabled.", beans.size());
        }
        // Fired before the loops so the applications and classes that observers add are included.
        restEvent.fire(container);

        for (Application application : container.getApplications()) {
            DeploymentInfo info = buildDeploymentInfo(container, application, application.getClass());
            servletContainer.addDeployment(info);
        }

        for (Class<? extends Application> clazz : container.getApplicationClasses()) {
            // A null instance leaves only the class name in the RESTEasy deployment.
            DeploymentInfo info = buildDeploymentInfo(container, null, clazz);
            servletContainer.addDeployment(info);
        }
    }

    private DeploymentInfo buildDeploymentInfo(RESTContainer container, Application app, Class<? extends Application> clazz) {
        LOG.REST.info("Deploying rest application {}.", clazz.getName());

        ResteasyDeployment deployment = new ResteasyDeployment();

        if (app != null) {
            deployment.setApplication(app);
        }
        deployment.setApplicationClass(clazz.getName());
        // Every deployment gets all providers found by the RESTEasy CDI extension.
        deployment.setActualProviderClasses(resteasyCdiExtension.getProviders());

        // Scanned resource classes are attached only when the container holds exactly one
        // application class, counted when each deployment is built; otherwise each application
        // supplies its own resources.
        if (container.getApplicationClasses().size() == 1) {
            deployment.setActualResourceClasses(resteasyCdiExtension.getResources());
        }

        // Falls back to the root path. An annotation value is used exactly as written, so
        // @ApplicationPath("api") gives context path "api".
        String contextPath = "/";
        ApplicationPath applicationPath = clazz.getAnnotation(ApplicationPath.class);
        if (applicationPath != null) {
            contextPath = applicationPath.value();
        }

        deployment.setInjectorFactoryClass(CdiInjectorFactory.class.getName());
        DeploymentInfo di = undertowDeployment(deployment, "/");
        // Uses the application's class loader for the deployment.
        di.setClassLoader(clazz.getClassLoader());
        di.setDeploymentName("Euphoria Resteasy " + contextPath);
        di.setContextPath(contextPath);
        return di;
    }

    /**
     * Translate ResteasyDeployment into (Undertow) DeploymentInfo.
     *
     * @param deployment    The (Resteasy) deployment.
     * @param mapping url mapping of servlet.
     * @return the (Undertow) deployment info.
     */
    private DeploymentInfo undertowDeployment(ResteasyDeployment deployment, String mapping) {
        if (mapping == null) {
            mapping = "/";
        }
        if (!mapping.startsWith("/")) {
            mapping = "/" + mapping;
        }
        if (!mapping.endsWith("/")) {
            mapping = mapping + "/";
        }
        mapping = mapping + "*";
        String prefix = null;
        if (!"/*".equals(mapping))
            prefix = mapping.substring(0, mapping.length() - 2);

        ServletInfo servlet = Servlets.servlet("ResteasyServlet", HttpServlet30Dispatcher.class).
                setAsyncSupported(true).
                setLoadOnStartup(1).
                addMapping(mapping);

        if (prefix != null) {
            servlet.addInitParam("resteasy.servlet.mapping.prefix", prefix);
        }

        // The deployment is stored under its class name as a servlet context attribute so the
        // dispatcher servlet can use it.
        return new DeploymentInfo().
                addServletContextAttribute(ResteasyDeployment.class.getName(), deployment).
                addServlet(servlet);
    }
}
