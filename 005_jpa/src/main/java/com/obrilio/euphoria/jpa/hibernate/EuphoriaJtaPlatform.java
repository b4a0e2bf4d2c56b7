/*
 * Lets Hibernate find its JTA transaction manager and user transaction by reading both from
 * Arjuna's JTA environment bean, instead of looking them up elsewhere.
 */
package com.obrilio.euphoria.jpa.hibernate;

import com.arjuna.ats.jta.common.JTAEnvironmentBean;
import com.arjuna.ats.jta.common.jtaPropertyManager;

import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.hibernate.engine.transaction.jta.platform.internal.AbstractJtaPlatform;

/**
 * Jta平台实现.
 */
public class EuphoriaJtaPlatform extends AbstractJtaPlatform {
	private JTAEnvironmentBean jtaEnvironmentBean;

	public EuphoriaJtaPlatform() {
		// The bean is fetched once, at construction, so both lookup methods below read the same
		// shared configuration object.
		jtaEnvironmentBean = jtaPropertyManager.getJTAEnvironmentBean();
	}

	@Override
	protected TransactionManager locateTransactionManager() {
		return jtaEnvironmentBean.getTransactionManager();
	}

	@Override
	protected UserTransaction locateUserTransaction() {
		return jtaEnvironmentBean.getUserTransaction();
	}

}
