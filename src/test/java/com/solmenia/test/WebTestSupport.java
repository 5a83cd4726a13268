/*
 * Base for the web tests. It loads applicationContext.xml as a web context rooted at
 * src/test/webapp, drops the managerVerify bean definition before any bean is created, and builds
 * a fresh MockMvc before each test. JUnit 4 runs this @Before ahead of a subclass's, so mvc is
 * ready in the subclass's setup. The sql, update and query helpers each run in a committed
 * transaction, so their data is visible to the requests under test and stays after the test.
 */
package com.solmenia.test;

import com.solmenia.jdbc.DataSourceRoute;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;

/**
 * The application's own Spring configuration less the licence check bean, with MockMvc over it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/test/webapp")
@ContextConfiguration(locations = "classpath:applicationContext.xml", initializers = WebTestSupport.WithoutLicenceCheck.class)
public abstract class WebTestSupport {

	public static class WithoutLicenceCheck implements ApplicationContextInitializer<ConfigurableApplicationContext> {
		public void initialize(ConfigurableApplicationContext context) {
			// A bean factory post-processor runs after definitions load but before instances are
			// made, so ManagerVerify is never built; removeBeanDefinition throws if no bean of
			// that name is defined.
			context.addBeanFactoryPostProcessor(factory -> ((BeanDefinitionRegistry) factory).removeBeanDefinition("managerVerify"));
		}
	}

	@Autowired
	protected WebApplicationContext context;
	@Autowired
	protected JdbcTemplate jdbc;
	@Autowired
	private PlatformTransactionManager transactionManager;
	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		// The context is cached across test classes by Spring's test support, while MockMvc is
		// rebuilt for every test.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	/** Runs statements on the default data source and commits them. */
	protected void sql(String... statements) {
		DataSourceRoute.putAppId(null);
		// All statements go in one batch inside one transaction, in the given order; a runtime
		// failure from any of them rolls the whole batch back.
		new TransactionTemplate(transactionManager).executeWithoutResult(status -> jdbc.batchUpdate(statements));
	}

	/**
	 * Parameters bind to the ? placeholders in order; the call commits when it returns.
	 */
	protected void update(String sql, Object... args) {
		DataSourceRoute.putAppId(null);
		new TransactionTemplate(transactionManager).executeWithoutResult(status -> jdbc.update(sql, args));
	}

	/**
	 * Reads also go through the app id reset and a transaction; each row comes back as a
	 * column-name map, and no match gives an empty list.
	 */
	protected List<Map<String, Object>> query(String sql, Object... args) {
		DataSourceRoute.putAppId(null);
		return new TransactionTemplate(transactionManager).execute(status -> jdbc.queryForList(sql, args));
	}
}
