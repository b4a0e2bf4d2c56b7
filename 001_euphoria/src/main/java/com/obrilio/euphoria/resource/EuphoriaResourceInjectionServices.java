/*
 * Supplies resource injection for the container by holding one JNDI InitialContext from
 * construction until cleanup, and by taking an injection point's JNDI name from its @Resource
 * lookup attribute before falling back to the inherited naming rule.
 */
package com.obrilio.euphoria.resource;

import com.google.common.base.Strings;
import com.obrilio.euphoria.utils.Errors;

import javax.annotation.Resource;
import javax.enterprise.inject.Vetoed;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.weld.injection.spi.helpers.AbstractResourceServices;

@Vetoed
public class EuphoriaResourceInjectionServices extends AbstractResourceServices {
    private Context context;

    public EuphoriaResourceInjectionServices() {
        try {
            this.context = new InitialContext();
        } catch (NamingException e) {
            throw Errors.rethrow(e);
        }
    }

    public Context getContext() {
        return context;
    }

    public void cleanup() {
        try {
            context.close();
        } catch (NamingException e) {
            throw Errors.rethrow(e);
        }
    }

    @Override
    protected String getResourceName(InjectionPoint injectionPoint) {
        Resource resource = injectionPoint.getAnnotated().getAnnotation(Resource.class);
        if (resource != null && !Strings.isNullOrEmpty(resource.lookup())) {
            return resource.lookup();
        }
        return super.getResourceName(injectionPoint);
    }
}
