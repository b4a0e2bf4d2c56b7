/*
 * Boots with cluster.yml and checks that a named cache works on a clustered manager. The test
 * expects the cluster name "euphoria-test", replicated synchronous mode and a single member.
 */
package com.obrilio.euphoria.infinispan;

import static org.junit.Assert.assertEquals;

import com.obrilio.euphoria.test.EuphoriaRunner;

import javax.inject.Inject;

import org.infinispan.Cache;
import org.infinispan.configuration.cache.CacheMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class InfinispanClusterTest {

    @BeforeClass
    public static void clustered() {
        System.setProperty("euphoria.config.path", "target/test-classes/cluster.yml");
    }

    @Inject @InfinispanCache("shared") Cache<String, Integer> shared;

    @Test
    public void startsAClusteredManagerUnderTheClusterName() {
        shared.put("one", 1);
        assertEquals(Integer.valueOf(1), shared.get("one"));
        assertEquals("euphoria-test", shared.getCacheManager().getClusterName());
        assertEquals(CacheMode.REPL_SYNC, shared.getCacheConfiguration().clustering().cacheMode());
        // This node is the only member, so the cluster has size 1.
        assertEquals(1, shared.getCacheManager().getMembers().size());
    }
}
