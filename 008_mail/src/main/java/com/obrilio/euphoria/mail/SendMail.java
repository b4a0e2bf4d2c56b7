/*
 * Sends the alert as an HTML mail with Apache Commons Email, using the MailConfiguration bound
 * under "euphoria.mail" for SSL, host, credentials, sender and recipient groups. Recipients come
 * from the requested groups, and each display name is the part of the address before "@".
 * EmailException is caught and printed, so send never throws it to the interceptor.
 */
package com.obrilio.euphoria.mail;

import com.obrilio.euphoria.config.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendMail {
    private final static Logger log = LogManager.getLogger(SendMail.class);
    private final MailConfiguration mailConfiguration;

    @Inject
    public SendMail(@Configuration("euphoria.mail") final MailConfiguration mailConfiguration) {
        this.mailConfiguration = mailConfiguration;
    }


    /**
     * Builds a new HtmlEmail for each call and reads the configuration at that time.
     */
    public void send(String title, String msg, String[] group)  {
        try {
            HtmlEmail email = new HtmlEmail();
            email.setSSLOnConnect(mailConfiguration.isSsl());
            email.setHostName(mailConfiguration.getHost());
            email.setAuthentication(mailConfiguration.getUsername(), mailConfiguration.getPassword());
            Map<String, String> toMap = getToName(group);
            // If the requested groups resolve to no addresses, the loop adds no recipients.
            if (toMap != null && toMap.size() != 0) {
                Iterator<String> it = toMap.keySet().iterator();
                while (it.hasNext()) {
                    String address = it.next();
                    email.addTo(address, toMap.get(address));
                }
            }
            email.setFrom(mailConfiguration.getFrom(), getFromName());
            email.setSubject(title);
            email.setHtmlMsg(msg);
            email.send();
            log.info("Send email successful!");
        }catch (EmailException e){
             e.printStackTrace();
        }
    }

    /**
     * Derives the sender display name from the part of the from address before "@". A null from
     * address gives a null name.
     */
    public String getFromName(){
        String from = mailConfiguration.getFrom();
        if(from == null){
            return null;
        }
        return from.substring(0,from.indexOf("@"));
    }

    /**
     * Unknown groups and groups with no addresses are skipped. An address listed in several groups
     * becomes a single entry, because addresses are the map keys.
     */
    public Map<String,String> getToName(String[] group){
        Map<String, String[]> to = mailConfiguration.getTo();
        Map<String, String> map = new HashMap<>();
        List<String> containerTo = new ArrayList<>();
        // With no configuration or no groups, the result is an empty, non-null map.
        if(to == null || to.size() == 0 || group == null || group.length == 0){
            return map;
        }
        for (String it : group) {
            String[] addresses = to.get(it);
            if(addresses != null && addresses.length != 0){
                containerTo.addAll(Arrays.asList(addresses));
            }
        }
        if(containerTo.size() == 0){
            return map;
        }
        containerTo.forEach(it -> {
            String name = it.substring(0,it.indexOf("@"));
            map.put(it,name);
        });
        return map;
    }
}
