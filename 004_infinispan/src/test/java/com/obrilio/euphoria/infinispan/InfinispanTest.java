/*
 * Checks that named caches come from one embedded Infinispan manager, with per-cache lifespan and
 * entry limit from the configuration. It also checks that stopping Euphoria terminates that
 * manager.
 */
package com.obrilio.euphoria.infinispan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.test.EuphoriaRunner;

import javax.inject.Inject;

import org.infinispan.Cache;
import org.infinispan.configuration.cache.CacheMode;
import org.infinispan.lifecycle.ComponentStatus;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class InfinispanTest {

    public static class UserStore {
        @Inject @InfinispanCache("users") Cache<String, String> users;
    }

    @Inject @InfinispanCache("users") Cache<String, String> users;
    @Inject @InfinispanCache("sessions") Cache<String, String> sessions;
    @Inject UserStore store;
    @Inject Euphoria euphoria;

    @Test
    public void injectsNamedCachesOfOneManager() {
        store.users.put("alice", "admin");
        // Every injection point for "users" gets the same cache, so the entry put through the
        // store is visible here.
        assertSame(store.users, users);
        assertEquals("admin", users.get("alice"));
        // users is configured with a 60000 ms lifespan and at most 100 entries.
        assertEquals(60000, users.getCacheConfiguration().expiration().lifespan());
        assertEquals(100, users.getCacheConfiguration().memory().maxCount());
        assertEquals(CacheMode.LOCAL, users.getCacheConfiguration().clustering().cacheMode());
        assertSame(users.getCacheManager(), sessions.getCacheManager());
        // sessions keeps the -1 default of InfinispanCacheConfiguration, meaning entries never
        // expire.
        assertEquals(-1, sessions.getCacheConfiguration().expiration().lifespan());
        // Stopping Euphoria stops the shared manager, leaving it TERMINATED.
        euphoria.stop();
        assertEquals(ComponentStatus.TERMINATED, users.getCacheManager().getStatus());
    }
}
