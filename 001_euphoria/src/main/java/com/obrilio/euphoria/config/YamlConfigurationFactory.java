/*
 * Loads one YAML text once at construction and later builds typed objects from named sections of
 * it. The text comes from the first source read without an IOException: the file named by the
 * euphoria.config.path system property, then application.yml or application.yaml in the working
 * directory, then on the classpath. Each lookup reparses the text, walks the dotted segment in
 * getNode, types the node and builds it. Mapping sections fill CDI beans when one resolves. A
 * missing text or section yields null.
 */
package com.obrilio.euphoria.config;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.Reflection;
import com.obrilio.euphoria.utils.URLUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;

import org.apache.commons.lang3.SystemUtils;
import org.yaml.snakeyaml.TypeDescription;
import org.yaml.snakeyaml.composer.Composer;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeId;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.parser.Parser;
import org.yaml.snakeyaml.parser.ParserImpl;
import org.yaml.snakeyaml.reader.StreamReader;
import org.yaml.snakeyaml.resolver.Resolver;

@ApplicationScoped
public class YamlConfigurationFactory implements ConfigurationFactory {

    /**
     * Listed in this order, so application.yml wins over application.yaml at each location.
     */
    private static final String[] EXTENSIONS = {"yml", "yaml"};

    /**
     * Set once in the constructor; never null, since a missing source leaves an empty string.
     */
    private final String configContent;

    private final BeanManager beanManager;

    @Inject
    public YamlConfigurationFactory(BeanManager beanManager) {
        this.beanManager = beanManager;
        configContent = loadConfiguration();
    }

    private String loadConfiguration() {

        String configContent = null;
        List<String> urls = Lists.newArrayList();

        // An explicit path goes first in the list, so when readable it overrides the
        // working-directory and classpath files.
        String configPath = System.getProperty(CONFIG_FILE_PATH);
        if (!Strings.isNullOrEmpty(configPath)) {
            urls.add(URLUtils.getFileURL(configPath));
        }

        for (String extension : EXTENSIONS) {

            String url = URLUtils.getURL(SystemUtils.getUserDir(), CONFIG_FILE_NAME + '.' + extension);
            if (!Strings.isNullOrEmpty(url)) {
                urls.add(url);
            }
        }

        for (String extension : EXTENSIONS) {

            urls.add(URLUtils.getClasspathURL(CONFIG_FILE_NAME + '.' + extension));
        }

        // The first successful read stops the loop; an IOException only logs at debug level and
        // moves on to the next candidate.
        for (String url : urls) {

            try {
                configContent = URLUtils.getString(url);
                LOG.CONFIG.info("Load config: {}", url);
                break;
            } catch (IOException e) {
                LOG.CONFIG.debug("Try load config: {}", url);
            }
        }

        if (Strings.isNullOrEmpty(configContent)) {
            configContent = "";
        }
        return configContent;
    }

    @Override
    public <T> T getConfiguration(String segment, Type type) {

        // With no configuration text at all, every segment returns null without parsing.
        if (Strings.isNullOrEmpty(configContent)) {
            return null;
        }

        Constructor constructor = new Constructor();

        Node node = getNode(constructor, segment);
        if (node == null) {
            LOG.CONFIG.warn("Cannot find configuration section {}.", segment);
            return null;
        }

        // The node's type tells the constructor which class to build; for example, Map<String,
        // Pool> gives the raw type Map.
        final Class<Object> rawType = Reflection.getRawType(type);
        node.setType(rawType);

        // 设置泛型中的类型信息
        if (Map.class.isAssignableFrom(rawType) && type instanceof ParameterizedType) {
            // For a parameterized Map, the key and value classes are set on the mapping node, so
            // with Map<String, Pool> each value is built as a Pool rather than a plain map.
            ParameterizedType parameterizedType = (ParameterizedType) type;
            final Class<Object> keyType = Reflection.getRawType(parameterizedType.getActualTypeArguments()[0]);
            final Class<Object> valueType = Reflection.getRawType(parameterizedType.getActualTypeArguments()[1]);
            ((MappingNode) node).setTypes(keyType, valueType);
        }

        return Reflection.cast(constructor.constructObject(node));
    }

    private Node getNode(Constructor constructor, String segment) {

        // The whole text is parsed again on every call.
        Parser parser = new ParserImpl(new StreamReader(configContent));
        Composer composer = new Composer(parser, new Resolver());
        constructor.setComposer(composer);
        Node node = composer.getSingleNode();

        // Each dot-separated part descends one level; for example, "db.pool" takes the root's db
        // value, then that mapping's pool value.
        for (String prefix : segment.split("\\.")) {

            if (node instanceof MappingNode) {
                boolean find = false;
                for (NodeTuple tuple : ((MappingNode) node).getValue()) {
                    // Keys are compared after being built as Java objects, so a key such as 8080
                    // becomes an Integer and never equals the part "8080".
                    if (constructor.constructObject(tuple.getKeyNode()).equals(prefix)) {
                        node = tuple.getValueNode();
                        find = true;
                        break;
                    }
                }
                // A missing key makes the whole lookup null.
                if (!find) {
                    node = null;
                    break;
                }
            } else {
                // A scalar, a sequence or an absent root cannot be descended into.
                node = null;
                break;
            }
        }

        return node;
    }

    private class Constructor extends org.yaml.snakeyaml.constructor.Constructor {

        Constructor() {
            this(new TypeDescription(Object.class));
        }

        Constructor(TypeDescription theRoot) {
            super(theRoot);
            // The null key is SnakeYAML's fallback for unregistered tags; the three class
            // constructors below handle nodes built by their Java type, so mappings pass through
            // ConstructMapping.
            yamlConstructors.put(null, new ConstructYamlObject());
            if (!Object.class.equals(theRoot.getType())) {
                rootTag = new Tag(theRoot.getType());
            }
            yamlClassConstructors.put(NodeId.scalar, new ConstructScalar());
            yamlClassConstructors.put(NodeId.mapping, new ConstructMapping());
            yamlClassConstructors.put(NodeId.sequence, new ConstructSequence());
        }

        /**
         * Overridden so the enclosing factory, which is outside SnakeYAML's package, may call this
         * protected method.
         */
        @Override
        protected Object constructObject(Node node) {
            return super.constructObject(node);
        }

        class ConstructYamlObject extends org.yaml.snakeyaml.constructor.Constructor.ConstructYamlObject {

            ConstructYamlObject() {
            }
        }

        class ConstructScalar extends org.yaml.snakeyaml.constructor.Constructor.ConstructScalar {

            ConstructScalar() {
            }
        }

        class ConstructSequence extends org.yaml.snakeyaml.constructor.Constructor.ConstructSequence {

            ConstructSequence() {
            }
        }

        protected class ConstructMapping extends org.yaml.snakeyaml.constructor.Constructor.ConstructMapping {

            protected ConstructMapping() {
            }

            // Prefers a CDI-managed bean of the target type, falls back to the default constructor
            protected Object createEmptyJavaBean(MappingNode node) {
                try {

                    // resolve returns null when no bean of this type exists; when several beans
                    // match, CDI throws an ambiguity exception, which is not caught here.
                    Bean<?> bean = beanManager.resolve(beanManager.getBeans(node.getType()));
                    if (bean != null) {
                        return beanManager.getReference(bean, node.getType(), beanManager.createCreationalContext(bean));
                    } else {
                        // With no bean, the type needs an accessible no-argument constructor;
                        // otherwise the reflective failure is rethrown through Errors.resource.
                        return node.getType().newInstance();
                    }
                } catch (InstantiationException | IllegalAccessException e) {
                    throw Errors.resource(e, "There is no default constructor in bean type %s", node.getType());
                }
            }
        }
    }
}
