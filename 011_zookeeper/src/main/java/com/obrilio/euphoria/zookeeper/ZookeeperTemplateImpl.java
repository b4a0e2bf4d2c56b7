package com.obrilio.euphoria.zookeeper;

import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.Lambda;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Vetoed;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.Stat;

@Vetoed
public class ZookeeperTemplateImpl implements ZookeeperTemplate {
    private final static Pattern   CHILDREN_WATCHER = Pattern.compile("^(/(\\w+/)*\\w+)/\\*$");
    private CuratorFramework   curator;
    private Event<ZkData>      event;
    private ExecutorService    executors;
    private List<PathChildrenCache> pathChildrenCaches = new ArrayList<>();
    private List<NodeCache> nodeCaches = new ArrayList<>();

    public ZookeeperTemplateImpl(CuratorFramework curator,
                                 Event<ZkData> event,
                                 ExecutorService executors) {
        this.curator = curator;
        this.event = event;
        this.executors = executors;
    }

    public ZookeeperTemplateImpl() {
    }

    public CuratorFramework getCurator() {
        return curator;
    }

    public byte[] getData(String path) {
        try {
            return getCurator().getData()
                               .forPath(path);
        } catch (Exception e) {
            throw Errors.service(e, "Cannot read node data from %s", path);
        }
    }

    public String getDataAsString(String path) {
        try {
            byte[] bytes = getCurator().getData()
                                       .forPath(path);
            // Bytes are decoded as UTF-8, the same charset setData(String, String) writes with;
            // any exception on the way becomes a service error.
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw Errors.service(e, "Cannot read node data from %s", path);
        }
    }

    public void setData(String path, String data) {
        try {
            getCurator().setData()
                        .forPath(path, data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw Errors.service(e, "Cannot set node data to %s", path);
        }
    }

    public void setData(String path, byte[] data) {
        try {
            getCurator().setData()
                        .forPath(path, data);
        } catch (Exception e) {
            throw Errors.service(e, "Cannot set node data to %s", path);
        }
    }

    public void createNode(String path) {
        try {
            // Missing parents are created too, all persistent with an open ACL. A node that
            // already exists makes the create fail, which is reported as a service error.
            getCurator().create()
                        .creatingParentsIfNeeded()
                        .withMode(CreateMode.PERSISTENT)
                        .withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE)
                        .forPath(path);
        } catch (Exception e) {
            throw Errors.service(e, "Cannot create node for %s", path);
        }
    }

    public void deleteNode(String path) {
        try {
            // Deletes only the named node, so a node that still has children, or a missing node,
            // makes the call fail.
            getCurator().delete()
                        .forPath(path);
        } catch (Exception e) {
            throw Errors.service(e, "Cannot delete node for %s", path);
        }
    }

    public boolean isNodeExists(String path) {
        try {
            Stat stat = getCurator().checkExists()
                                    .forPath(path);

            // checkExists returns null for a missing node rather than throwing.
            return stat != null;
        } catch (Exception e) {
            throw Errors.service(e, "Cannot check node exists for %s", path);
        }
    }

    public void ensureNodeExists(String path) {
        // Creates the node and any parents only when it is absent, so repeated calls on an
        // existing node do nothing.
        if (!isNodeExists(path)) {
            createNode(path);
        }
    }

    public void addEventListener(String path) {
        try {
            Matcher matcher = CHILDREN_WATCHER.matcher(path);
            if (matcher.matches()) {
                // The cache watches the parent, while fullPath keeps the wildcard form that
                // becomes the event qualifier.
                addChildrenListener(matcher.group(1), path);
            } else {
                addNodeListener(path);
            }
        } catch (Exception e) {
            // Failures are logged instead of thrown, so a registration problem never reaches the
            // caller.
            LOG.ZOOKEEPER.warn("Cannot add listener on {}, You should pay more attention on this", path, e);
        }
    }

    private void addChildrenListener(String parentPath, String fullPath) throws Exception {
        // The parent is created if missing so that the cache has a node to watch. The true flag
        // keeps child data in the cache, which CHILD_UPDATED events need for their bytes.
        ensureNodeExists(parentPath);

        PathChildrenCache cache = new PathChildrenCache(getCurator(), parentPath, true);
        // Recorded before start so that close() still reaches it if start throws.
        pathChildrenCaches.add(cache);

        // BUILD_INITIAL_CACHE loads the current children before returning. The listener is
        // attached afterwards, so existing children do not produce CHILD_ADDED events for it.
        cache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);
        ZookeeperListener zookeeperListener = new ZookeeperListener(cache, fullPath, event);
        cache.getListenable()
             .addListener(zookeeperListener, executors);
        LOG.ZOOKEEPER.debug("Add children listener on {}", fullPath);
    }

    private void addNodeListener(String path) throws Exception {
        ensureNodeExists(path);

        // false tells the cache the node data is not compressed.
        NodeCache cache = new NodeCache(getCurator(), path, false);
        nodeCaches.add(cache);

        // true builds the initial node view before returning.
        cache.start(true);
        ZookeeperListener zookeeperListener = new ZookeeperListener(cache, event);
        cache.getListenable()
             .addListener(zookeeperListener, executors);
        LOG.ZOOKEEPER.debug("Add node listener on {}", path);
    }


    @Override
    public void close() {
        // Caches are closed before the client they read through; close throws a checked
        // IOException, so it goes through Lambda.wrap to fit forEach.
        pathChildrenCaches.forEach(Lambda.wrap(PathChildrenCache::close));
        nodeCaches.forEach(Lambda.wrap(NodeCache::close));


        // curator is null when the no-argument constructor was used.
        if (curator != null) {
            curator.close();
        }
    }
}
