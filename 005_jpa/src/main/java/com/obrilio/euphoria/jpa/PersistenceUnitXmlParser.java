/*
 * Finds every META-INF/persistence.xml visible to the context class loader and parses each one
 * into a DOM tree. Each persistence-unit element becomes an EuphoriaPersistenceUnitInfo holding
 * the unit's root URL, name and transaction type, its data sources looked up in JNDI, its
 * provider, cache and validation modes, properties, managed classes and mapping files. The class
 * is also its own SAX error handler and logs parse problems.
 */
package com.obrilio.euphoria.jpa;

import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PersistenceUnitXmlParser implements ErrorHandler {

    /**
     * Element and attribute names from persistence.xml. META_INF marks where the unit root URL is
     * cut.
     */
    private static final String PERSISTENCE_VERSION = "version";
    private static final String PERSISTENCE_UNIT = "persistence-unit";
    private static final String UNIT_NAME = "name";
    private static final String MAPPING_FILE_NAME = "mapping-file";
    private static final String JAR_FILE_URL = "jar-file";
    private static final String MANAGED_CLASS_NAME = "class";
    private static final String PROPERTIES = "properties";
    private static final String PROVIDER = "provider";
    private static final String TRANSACTION_TYPE = "transaction-type";
    private static final String JTA_DATA_SOURCE = "jta-data-source";
    private static final String NON_JTA_DATA_SOURCE = "non-jta-data-source";
    private static final String EXCLUDE_UNLISTED_CLASSES = "exclude-unlisted-classes";
    private static final String SHARED_CACHE_MODE = "shared-cache-mode";
    private static final String VALIDATION_MODE = "validation-mode";
    private static final String META_INF = "META-INF";


    /**
     * Units from all files are collected into one list in the order the class loader returns the
     * files, so no files yields an empty array. Checked failures are wrapped in EuphoriaException.
     */
    public EuphoriaPersistenceUnitInfo[] readPersistenceUnitInfos() {

        List<EuphoriaPersistenceUnitInfo> infos = new LinkedList<>();
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().
                    getResources("META-INF/persistence.xml");
            while (urls.hasMoreElements()) {

                URL url = urls.nextElement();

                // try-with-resources closes each stream, even when parsing or a JNDI lookup fails.
                try (InputStream is = url.openStream()) {
                    Document document = buildDocument(this, is);
                    // The root URL comes from the file's own URL, so units in different jars or
                    // directories get different roots.
                    parseDocument(document, infos, determinePersistenceUnitRootUrl(url));
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException | NamingException e) {
            throw new EuphoriaException(e);
        }
        return infos.toArray(new EuphoriaPersistenceUnitInfo[infos.size()]);
    }

    private Document buildDocument(ErrorHandler handler, InputStream stream)
            throws ParserConfigurationException, SAXException, IOException {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Do not resolve external entities or DTDs while parsing.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder parser = dbf.newDocumentBuilder();
        // Warnings and errors go to this class's handler methods, which only log them.
        parser.setErrorHandler(handler);

        return parser.parse(stream);
    }

    protected List<EuphoriaPersistenceUnitInfo> parseDocument(Document document, List<EuphoriaPersistenceUnitInfo> infos, URL root)
            throws IOException, NamingException {

        Element persistence = document.getDocumentElement();
        // DOM returns an empty string, not null, when the attribute is absent.
        String version = persistence.getAttribute(PERSISTENCE_VERSION);
        List<Element> units = DomUtils.getChildElementsByTagName(persistence, PERSISTENCE_UNIT);
        for (Element unit : units) {

            // Appends to the caller's list, so units from several files accumulate in it.
            infos.add(parsePersistenceUnitInfo(unit, version, root));
        }

        return infos;
    }

    protected EuphoriaPersistenceUnitInfo parsePersistenceUnitInfo(Element persistenceUnit, String version, URL rootUrl)
            throws IOException, NamingException {

        // A fresh JNDI context per unit serves the data source lookups below. A failed lookup
        // throws NamingException and aborts the whole read.
        InitialContext ctx = new InitialContext();

        EuphoriaPersistenceUnitInfo unitInfo = new EuphoriaPersistenceUnitInfo();

        if (version != null) {
            unitInfo.setPersistenceXMLSchemaVersion(version);
        }
        unitInfo.setPersistenceUnitRootUrl(rootUrl);

        // An absent name attribute gives an empty unit name.
        unitInfo.setPersistenceUnitName(persistenceUnit.getAttribute(UNIT_NAME).trim());

        String txType = persistenceUnit.getAttribute(TRANSACTION_TYPE).trim();
        if (hasText(txType)) {
            // valueOf needs an exact constant, JTA or RESOURCE_LOCAL. For example "jta" throws
            // IllegalArgumentException, which readPersistenceUnitInfos does not catch.
            unitInfo.setTransactionType(PersistenceUnitTransactionType.valueOf(txType));
        }

        String jtaDataSource = DomUtils.getChildElementValueByTagName(persistenceUnit, JTA_DATA_SOURCE);
        if (hasText(jtaDataSource)) {
            // The element text is a JNDI name: it is trimmed, looked up and cast to DataSource.
            unitInfo.setJtaDataSource((DataSource)ctx.lookup(jtaDataSource.trim()));
        }

        String nonJtaDataSource = DomUtils.getChildElementValueByTagName(persistenceUnit, NON_JTA_DATA_SOURCE);
        if (hasText(nonJtaDataSource)) {
            unitInfo.setNonJtaDataSource((DataSource)ctx.lookup(nonJtaDataSource.trim()));
        }

        String provider = DomUtils.getChildElementValueByTagName(persistenceUnit, PROVIDER);
        if (hasText(provider)) {
            unitInfo.setPersistenceProviderClassName(provider.trim());
        }

        Element excludeUnlistedClasses = DomUtils.getChildElementByTagName(persistenceUnit, EXCLUDE_UNLISTED_CLASSES);
        if (excludeUnlistedClasses != null) {
            String excludeText = DomUtils.getTextValue(excludeUnlistedClasses);
            // An empty element means true. Otherwise Boolean.valueOf applies: "TRUE" gives true,
            // while "false" or "yes" gives false. If the element is absent, the setter is never
            // called.
            unitInfo.setExcludeUnlistedClasses(!hasText(excludeText) || Boolean.valueOf(excludeText));
        }

        String cacheMode = DomUtils.getChildElementValueByTagName(persistenceUnit, SHARED_CACHE_MODE);
        if (hasText(cacheMode)) {
            // The text must name a SharedCacheMode constant such as ENABLE_SELECTIVE, or valueOf
            // throws IllegalArgumentException.
            unitInfo.setSharedCacheMode(SharedCacheMode.valueOf(cacheMode));
        }

        String validationMode = DomUtils.getChildElementValueByTagName(persistenceUnit, VALIDATION_MODE);
        if (hasText(validationMode)) {
            // Likewise this must be AUTO, CALLBACK or NONE.
            unitInfo.setValidationMode(ValidationMode.valueOf(validationMode));
        }

        parseProperties(persistenceUnit, unitInfo);

        parseManagedClasses(persistenceUnit, unitInfo);

        parseMappingFiles(persistenceUnit, unitInfo);

        parseJarFiles(persistenceUnit, unitInfo);

        return unitInfo;
    }

    protected void parseProperties(Element persistenceUnit, EuphoriaPersistenceUnitInfo unitInfo) {

        // The properties element is optional; without it the unit keeps its default properties.
        Element propRoot = DomUtils.getChildElementByTagName(persistenceUnit, PROPERTIES);
        if (propRoot == null) {
            return;
        }

        List<Element> properties = DomUtils.getChildElementsByTagName(propRoot, "property");
        for (Element property : properties) {
            String name = property.getAttribute("name");
            String value = property.getAttribute("value");
            // A missing value attribute stores an empty string, and a repeated name keeps the last
            // value.
            unitInfo.getProperties().setProperty(name, value);
        }
    }

    protected void parseManagedClasses(Element persistenceUnit, EuphoriaPersistenceUnitInfo unitInfo) {

        List<Element> classes = DomUtils.getChildElementsByTagName(persistenceUnit, MANAGED_CLASS_NAME);
        for (Element element : classes) {
            // Entries are trimmed, and blank ones are skipped rather than stored as empty class
            // names.
            String value = DomUtils.getTextValue(element).trim();
            if (hasText(value)) {
                unitInfo.getManagedClassNames().add(value);
            }
        }
    }

    protected void parseMappingFiles(Element persistenceUnit, EuphoriaPersistenceUnitInfo unitInfo) {

        List<Element> files = DomUtils.getChildElementsByTagName(persistenceUnit, MAPPING_FILE_NAME);
        for (Element element : files) {
            // Same trimming and blank-skipping as managed classes.
            String value = DomUtils.getTextValue(element).trim();
            if (hasText(value)) {
                unitInfo.getMappingFileNames().add(value);
            }
        }
    }

    protected URL determinePersistenceUnitRootUrl(URL originalURL) throws IOException {

        // For a jar URL, the jar file itself is the root.
        if (URLUtils.isJarURL(originalURL)) {
            return URLUtils.extractJarFileURL(originalURL);
        }

        String urlToString = originalURL.toExternalForm();
        // Otherwise the root is everything before the last META-INF, without its trailing slash.
        // For example, file:/app/classes/META-INF/persistence.xml gives file:/app/classes.
        String persistenceUnitRoot = urlToString.substring(0, urlToString.lastIndexOf(META_INF));
        if (persistenceUnitRoot.endsWith("/")) {
            persistenceUnitRoot = persistenceUnitRoot.substring(0, persistenceUnitRoot.length() - 1);
        }
        return new URL(persistenceUnitRoot);
    }

    protected void  parseJarFiles(Element persistenceUnit, EuphoriaPersistenceUnitInfo unitInfo) throws IOException {
    }

    private boolean hasText(String text) {
        // Only null and "" count as no text; whitespace-only text passes.
        return text != null && text.isEmpty() == false;
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        // Each callback logs and returns without throwing.
        LOG.JPA.warn("{}", exception);
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        LOG.JPA.error("{}", exception);
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        LOG.JPA.error("{}", exception);
    }
}
