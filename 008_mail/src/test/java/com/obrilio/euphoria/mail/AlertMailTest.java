/*
 * Tests AlertIf with a GreenMail SMTP server started for the whole class. A method that throws a
 * listed exception mails its groups, and so does ship, which lists none, while the exception still
 * reaches the caller. Orders covers a titled alert, an exception that does not match and an
 * untitled alert to two groups; Stock covers an application-scoped bean called from two places.
 * Mailboxes are purged before each test, so each test counts only its own mail.
 */
package com.obrilio.euphoria.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.obrilio.euphoria.test.EuphoriaRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class AlertMailTest {
    private static GreenMail smtp;

    public static class Orders {
        @AlertIf(value = {IllegalStateException.class}, group = {"ops"}, title = "Order failed")
        public String place(String item, int count) {
            throw new IllegalStateException("no stock for " + item);
        }

        /**
         * The thrown IllegalArgumentException is not in value, so cancel sends no mail.
         */
        @AlertIf(value = {IllegalStateException.class}, group = {"ops"})
        public void cancel(String item) {
            throw new IllegalArgumentException(item);
        }

        /**
         * No value and no title: this exception still triggers an alert, and its subject is the
         * exception's class name.
         */
        @AlertIf(group = {"ops", "dev"})
        public void ship(long id) {
            throw new UnsupportedOperationException("no carrier");
        }
    }

    @ApplicationScoped
    public static class Stock {
        @AlertIf(value = {IllegalStateException.class}, group = {"ops"}, title = "Reserve failed")
        public void reserve() {
            throw new IllegalStateException("sold out");
        }
    }

    @BeforeClass
    public static void startSmtp() {
        smtp = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "localhost", ServerSetup.PROTOCOL_SMTP));
        // Registers the account that sends the mail; the sender address is checked below.
        smtp.setUser("alerts@euphoria.test", "alerts", "secret");
        smtp.start();
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }

    @Before
    public void emptyMailboxes() throws Exception {
        smtp.purgeEmailFromAllMailboxes();
    }

    @Inject Orders orders;
    @Inject Stock stock;

    @Test
    public void mailsTheGroupsOnceAMinuteForAMatchingException() throws Exception {
        // Calls place twice, yet the count below shows that only one mail results from both
        // failures.
        for (int i = 0; i < 2; i++) {
            try {
                orders.place("apple", 3);
                fail();
            } catch (IllegalStateException reachesTheCaller) {
            }
        }
        try {
            orders.cancel("pear");
            fail();
        } catch (IllegalArgumentException notMatching) {
        }
        try {
            orders.ship(7L);
            fail();
        } catch (UnsupportedOperationException untitled) {
        }

        MimeMessage[] received = smtp.getReceivedMessages();
        // GreenMail keeps one copy per recipient. place's single mail to the two ops recipients
        // gives 2, ship's single mail to ops and dev gives 3, and cancel gives none, so the total
        // is 5.
        assertEquals("two to ops, then three to ops and dev", 5, received.length);
        MimeMessage placed = null;
        int untitled = 0;
        for (MimeMessage message : received) {
            if (message.getSubject().equals("Order failed")) {
                placed = message;
            } else if (message.getSubject().equals("java.lang.UnsupportedOperationException")) {
                untitled++;
                assertEquals(3, message.getAllRecipients().length);
            }
        }
        assertEquals(3, untitled);
        assertEquals("alerts@euphoria.test", ((InternetAddress) placed.getFrom()[0]).getAddress());
        assertEquals("[ann@euphoria.test, bob@euphoria.test]", Arrays.stream(placed.getAllRecipients())
                .map(address -> ((InternetAddress) address).getAddress()).sorted().collect(Collectors.toList()).toString());
        String body = GreenMailUtil.getBody(placed);
        // The body must name the method, its class, its parameter types and names, the argument
        // value and the exception message.
        for (String shown : new String[]{"place", Orders.class.getName(), "java.lang.String", "item", "count", "int", "apple", "no stock for apple"}) {
            assertTrue(shown, body.contains(shown));
        }
    }

    @Test
    public void eachCallerOfANormalScopedBeanGetsItsMail() {
        reserveFromCart();
        reserveFromCheckout();
        // Each of the two calling methods triggers its own alert on the same application-scoped
        // instance: 2 mails, each to 2 ops recipients, gives 4.
        assertEquals("a mail each, to ann and bob", 4, smtp.getReceivedMessages().length);
    }

    private void reserveFromCart() {
        try {
            stock.reserve();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    private void reserveFromCheckout() {
        try {
            stock.reserve();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
