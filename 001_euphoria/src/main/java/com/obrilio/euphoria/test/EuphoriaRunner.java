/*
 * JUnit 4 runner that boots a new Euphoria container for each test instance and takes that
 * instance from the container, so the test class receives injection. createWeld registers the
 * mock-bean extension, fed from the test class's @MockBeans, and the extension that vetoes beans
 * of other EuphoriaRunner test classes. A startup failure is recorded rather than thrown, and
 * methodBlock then either rethrows it or passes the test when the test expects that exact type;
 * the container is closed after each method.
 */
package com.obrilio.euphoria.test;

import com.google.common.base.Preconditions;
import com.obrilio.euphoria.Bootstrap;
import com.obrilio.euphoria.utils.Annotations;
import com.obrilio.euphoria.utils.LOG;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;

import org.jboss.weld.environment.se.Weld;
import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

public class EuphoriaRunner extends BlockJUnit4ClassRunner {

	private static final String ABSENT_CODE_PREFIX = "Absent Code attribute in method that is not native or abstract in class file ";

	static {
		// Runs once when the runner class loads, before any container starts.
		LOG.initialize();
	}

	private Class<?> clazz;
	private Bootstrap bootstrap;
	/**
	 * Holds the first startup failure this runner sees; it is never cleared, so later test methods
	 * in the same class see it as well.
	 */
	private Throwable startupException;
	
	public EuphoriaRunner(Class<?> clazz) throws InitializationError {
		super(checkClass(clazz));
		this.clazz = clazz;
	}
	
	private static Class<?> checkClass(Class<?> clazz) {
		try {
			// We use this as a sanity check so we access all methods/fields/etc
			for (Method m : clazz.getMethods()) {
				m.getReturnType();
				m.getParameterTypes();
				m.getParameterAnnotations();
			}
			for (Field f : clazz.getFields()) {
				f.getType();
			}
			return clazz;
		} catch (ClassFormatError e) {
			throw parseClassFormatError(e);
		}
	}
	
	@Override
	protected Object createTest() throws Exception {
		try {
			// The Bootstrap is kept in a field so that methodBlock can close it once the test body
			// has run.
			bootstrap = new Bootstrap(createWeld());
			bootstrap.initialize();
			bootstrap.getEuphoria().start();
		} catch (Throwable e) {
			if(startupException == null) {
				startupException = e;
			}
			// A ClassFormatError still propagates at once; every other failure is only recorded.
			if(e instanceof ClassFormatError) {
				throw (ClassFormatError) e;
			}
		}
        return bootstrap.getContainer().select(clazz).get();
	}
	
	private Weld createWeld() {
		Weld weld = new Weld();
		MockBeanExtension mockBeanExtension = new MockBeanExtension();
		MockBeans mockBeans = Annotations.getAnnotation(clazz, MockBeans.class);
		if(mockBeans != null) {
			mockBeanExtension.addMockBean(mockBeans);
		}
		weld.addExtension(mockBeanExtension);
		TestEnhancedExtension enhancedExtension = new TestEnhancedExtension();
		enhancedExtension.setCurrentTestClass(clazz);
		weld.addExtension(enhancedExtension);
		return weld;
	}
	
	// attempt to provide a better exception message for when somebody
	// is trying to use the Java API classes
	// e.g. java.lang.ClassFormatError: Absent Code attribute in method
	// that is not native or abstract in class file java/lang/Object
	private static ClassFormatError parseClassFormatError(ClassFormatError e) {
		if (e.getMessage().startsWith(ABSENT_CODE_PREFIX)) {
			String offendingClass = e.getMessage().substring(ABSENT_CODE_PREFIX.length());

			// ensure that we're right
			URL url = EuphoriaRunner.class.getClassLoader().getResource(offendingClass + ".class");
			Preconditions.checkNotNull(url);

			// For a jar URL such as jar:file:/libs/api.jar!/java/lang/Object.class, the characters
			// from index 9 up to '!' give /libs/api.jar, the archive named in the message.
			return new ClassFormatError(
					"'" + offendingClass.replace('/', '.') + "' is an API only class. You need to remove '"
							+ url.toString().substring(9, url.toString().indexOf("!")) + "' from your classpath");
		} else {
			return e;
		}
	}


	@Override
	protected Statement methodBlock(final FrameworkMethod frameworkMethod) {
		final Statement defaultStatement = super.methodBlock(frameworkMethod);
		return new Statement() {

			@Override
			public void evaluate() throws Throwable {
				try {
					if(startupException != null) {
						// The comparison is by exact class, so a subclass of the expected
						// exception does not count; a method with no expected value carries
						// Test.None, and the failure is rethrown.
						if(frameworkMethod.getAnnotation(Test.class).expected() == startupException.getClass()) {
							return;
						}
						throw startupException;
					}
					defaultStatement.evaluate();
				} finally {
					bootstrap.close();
				}
			}
			
		};
	}

}
