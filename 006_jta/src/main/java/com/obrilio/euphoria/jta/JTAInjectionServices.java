/*
 * Sets up the Arjuna JTA environment once, when the class loads, and exposes it to Weld through
 * TransactionServices. The static block points both object stores at one directory under the
 * user's home and sets the three JNDI names. It then binds the transaction manager, user
 * transaction and synchronization registry under those names, so this class must load before
 * anything looks them up. Every instance method reads the one shared static environment bean and
 * keeps no state of its own.
 */
package com.obrilio.euphoria.jta;

import com.arjuna.ats.arjuna.common.ObjectStoreEnvironmentBean;
import com.arjuna.ats.jta.common.JTAEnvironmentBean;
import com.arjuna.ats.jta.common.jtaPropertyManager;
import com.arjuna.common.internal.util.propertyservice.BeanPopulator;
import com.obrilio.euphoria.utils.Errors;

import java.io.File;

import javax.enterprise.inject.Vetoed;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.commons.lang.SystemUtils;
import org.jboss.weld.transaction.spi.TransactionServices;

/**
 * @desct JTA注入服务
 */
@Vetoed
public class JTAInjectionServices implements TransactionServices {

    /**
     * Set once in the static block and shared by every instance and every override.
     */
    private static JTAEnvironmentBean jtaEnvironmentBean;


    static {
        String jtaPath = SystemUtils.getUserHome() + File.separator + ".euphoria" + File.separator + "jta";
        // The null name selects the default object store bean. The communicationStore bean gets
        // the same directory, so both stores keep their records in one place.
        BeanPopulator.getNamedInstance(ObjectStoreEnvironmentBean.class, null)
                .setObjectStoreDir(jtaPath);
        BeanPopulator.getNamedInstance(ObjectStoreEnvironmentBean.class, "communicationStore")
                .setObjectStoreDir(jtaPath);

        jtaEnvironmentBean = jtaPropertyManager.getJTAEnvironmentBean();
        jtaEnvironmentBean.setTransactionManagerJNDIContext("java:comp/TransactionManager");
        jtaEnvironmentBean.setUserTransactionJNDIContext("java:comp/UserTransaction");
        jtaEnvironmentBean.setTransactionSynchronizationRegistryJNDIContext("java:comp/TransactionSynchronizationRegistry");

        try {
            InitialContext initialContext = new InitialContext();
            initialContext.bind(jtaEnvironmentBean.getTransactionManagerJNDIContext(), jtaEnvironmentBean.getTransactionManager());
            initialContext.bind(jtaEnvironmentBean.getUserTransactionJNDIContext(), jtaEnvironmentBean.getUserTransaction());
            initialContext.bind(jtaEnvironmentBean.getTransactionSynchronizationRegistryJNDIContext(), jtaEnvironmentBean.getTransactionSynchronizationRegistry());
        } catch (NamingException e) {
            // Static initializers can only throw unchecked exceptions, so this makes class
            // initialization fail and the class unusable.
            throw Errors.service(e, "Bind jta bean to JNDI context failed");
        }
    }

    @Override
    public void registerSynchronization(Synchronization synchronizedObserver) {
        jtaEnvironmentBean.getTransactionSynchronizationRegistry().registerInterposedSynchronization(synchronizedObserver);
    }

    @Override
    public boolean isTransactionActive() {
        try {
            int transactionStatus = jtaEnvironmentBean.getTransactionManager().getStatus();
            // The transaction counts as active in any in-flight status, including marked for
            // rollback. No transaction, committed, rolled back or unknown give false.
            return transactionStatus == Status.STATUS_ACTIVE ||
                    transactionStatus == Status.STATUS_MARKED_ROLLBACK ||
                    transactionStatus == Status.STATUS_PREPARED ||
                    transactionStatus == Status.STATUS_PREPARING ||
                    transactionStatus == Status.STATUS_COMMITTING ||
                    transactionStatus == Status.STATUS_ROLLING_BACK;
        } catch (SystemException e) {
            throw Errors.service(e, "Get transaction status error");
        }
    }

    @Override
    public UserTransaction getUserTransaction() {
        return jtaEnvironmentBean.getUserTransaction();
    }

    @Override
    public void cleanup() {
        //do nothing
    }
}
