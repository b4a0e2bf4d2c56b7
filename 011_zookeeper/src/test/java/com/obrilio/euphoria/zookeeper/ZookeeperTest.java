/*
 * Runs ZookeeperTemplate against ZooKeeper and checks that changes reach ZkPath observers as
 * ZkData events. The first part covers creating a node together with its parents, string and byte
 * data, deletion and the error for a missing node. The second sets a watched node and adds,
 * updates and removes a child under a wildcard path, waiting for each event. Finally, stopping
 * Euphoria must close the local server's port.
 */
package com.obrilio.euphoria.zookeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.test.EuphoriaRunner;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class ZookeeperTest {
    /**
     * Static lists shared with Watcher, whose instances the container creates; events arrive
     * asynchronously while the test polls these lists.
     */
    static final List<String> CONFIG = new CopyOnWriteArrayList<>();
    static final List<String> NODES = new CopyOnWriteArrayList<>();

    public static class Watcher {
        void config(@Observes @ZkPath("/app/config") ZkData data) {
            CONFIG.add(new String(data.getData(), StandardCharsets.UTF_8));
        }

        void nodes(@Observes @ZkPath("/app/nodes/*") ZkData data) {
            // Each line is the type and path, plus the data only when it is non-null; the expected
            // added event shows no data, so it carries null there.
            NODES.add(data.getType() + " " + data.getPath() + (data.getData() != null ? " " + new String(data.getData(), StandardCharsets.UTF_8) : ""));
        }
    }

    @Inject ZookeeperTemplate template;
    @Inject Euphoria euphoria;

    @Test
    public void operatesOnNodesAndFiresPathEvents() throws Exception {
        template.createNode("/data/a/b");
        // createNode also made the missing parent /data/a.
        assertTrue(template.isNodeExists("/data/a"));
        template.setData("/data/a/b", "text");
        assertEquals("text", template.getDataAsString("/data/a/b"));
        template.setData("/data/a/b", new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, template.getData("/data/a/b"));
        template.ensureNodeExists("/data/c");
        template.deleteNode("/data/a/b");
        assertFalse(template.isNodeExists("/data/a/b"));
        try {
            template.getData("/data/missing");
            fail("no such node");
        } catch (EuphoriaException expected) {
            assertEquals("Cannot read node data from /data/missing", expected.getMessage());
        }

        template.setData("/app/config", "v1");
        await(CONFIG, 1);
        assertEquals("v1", CONFIG.get(0));
        template.createNode("/app/nodes/n1");
        await(NODES, 1);
        template.setData("/app/nodes/n1", "up");
        await(NODES, 2);
        template.deleteNode("/app/nodes/n1");
        await(NODES, 3);
        assertEquals("[CHILD_ADDED /app/nodes/n1, CHILD_UPDATED /app/nodes/n1 up, CHILD_REMOVED /app/nodes/n1]", NODES.toString());

        euphoria.stop();
        // Connecting must fail once stop has shut the in-process server down.
        try (Socket ignored = new Socket("localhost", 21819)) {
            fail("the local server is still listening");
        } catch (IOException stopped) {
        }
    }

    private static void await(List<String> events, int count) throws InterruptedException {
        // Polls every 100 ms for up to 100 rounds, about 10 s, then asserts the exact count, so an
        // extra event also fails.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(100);
        }
        assertEquals(events.toString(), count, events.size());
    }
}
