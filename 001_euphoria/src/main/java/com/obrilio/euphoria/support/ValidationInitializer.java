/*
 * Publishes the container's Hibernate Validator factory under the JNDI name
 * java:comp/ValidatorFactory when the Initializing event fires, and closes that factory when the
 * Stopped event arrives. The factory and a validator are both constructor-injected with the
 * @HibernateValidator qualifier; the methods shown here use only the factory.
 */
package com.obrilio.euphoria.support;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Initializing;
import com.obrilio.euphoria.common.status.Stopped;
import com.obrilio.euphoria.utils.Errors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.hibernate.validator.cdi.HibernateValidator;

@ApplicationScoped
public class ValidationInitializer {

    private final ValidatorFactory validatorFactory;

    private final Validator validator;

    @Inject
    public ValidationInitializer(
            @HibernateValidator ValidatorFactory validatorFactory,
            @HibernateValidator Validator validator) {
        this.validatorFactory = validatorFactory;
        this.validator = validator;
    }

    public void init(@Observes @Initializing Euphoria euphoria) {
        try {
            InitialContext ctx = new InitialContext();
            // bind throws a NamingException if the name is already bound, so a second Initializing
            // event in the same naming environment ends in the service error below.
            ctx.bind("java:comp/ValidatorFactory", validatorFactory);
        } catch (NamingException e) {
            throw Errors.service(e, "Bind validator factory to JNDI context failed");
        }
    }

    public void dispose(@Observes @Stopped Euphoria euphoria) {
        if(validatorFactory != null) {
            validatorFactory.close();
        }
    }
}
