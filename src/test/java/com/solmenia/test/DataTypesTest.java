/*
 * Web tests that call the /data endpoint with a page path, a dataset and an action, then check the
 * JSON result for each kind of action. The kinds covered are SQL queries with placeholders,
 * paging, tree rows, updates, Java bean methods, bus exceptions, dictionaries, procedures, shared
 * datasets, data source routing including JNDI, and missing configuration. setUpTables resets
 * fixed rows before every test, so each test can rely on exact counts, names and ids. The helper
 * data builds each request, so tests vary only the dataset, the action and their own parameters.
 */
package com.solmenia.test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.solmenia.jdbc.MultiDataSource;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class DataTypesTest extends WebTestSupport {

	@Before
	public void setUpTables() {
		// Deletes and reinserts so that every test starts from the same rows. These are three demo
		// rows (1 alpha, 2 beta, 3 gamma), four tree rows whose ids nest by three-character
		// prefix, and one row named routed in the t_test_routing schema. The statements also
		// create a PostgreSQL SQL function returning the demo rows whose id is above its argument,
		// ordered by id.
		sql("create table if not exists t_test_demo (id int primary key, name varchar(50))", "delete from t_test_demo",
				"insert into t_test_demo values (1, 'alpha'), (2, 'beta'), (3, 'gamma')",
				"create table if not exists t_test_tree (id varchar(10) primary key, name varchar(50))", "delete from t_test_tree",
				"insert into t_test_tree values ('001', 'a'), ('001001', 'a1'), ('001002', 'a2'), ('002', 'b')",
				"create schema if not exists t_test_routing",
				"create table if not exists t_test_routing.t_test_demo (id int primary key, name varchar(50))",
				"delete from t_test_routing.t_test_demo", "insert into t_test_routing.t_test_demo values (1, 'routed')",
				"create or replace function t_test_call(p_min int) returns table (id int, name varchar) as "
						+ "$$ select id, name from t_test_demo where id > p_min order by id $$ language sql");
	}

	private MockHttpServletRequestBuilder data(String dataset, String action) {
		// Every request targets the test/data page; only the dataset and action change.
		return get("/data").param("path", "test/data").param("dataset", dataset).param("action", action);
	}

	@Test
	public void sqlBindsTypedAndPlainPlaceholdersInTheirOrder() throws Exception {
		// min 1 leaves beta and gamma (ids 2 and 3), so total is 2 and the rows keep that order. A
		// successful query is expected to answer code 1.
		mvc.perform(data("sql", "list").param("min", "1"))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.data[0].name").value("beta"))
				.andExpect(jsonPath("$.data[1].name").value("gamma"));
		// With name alpha, other gamma and min 1, only gamma is expected. Each parameter must
		// therefore land in its own placeholder in the written order; a swap would change the row
		// count.
		mvc.perform(data("sql", "named").param("name", "alpha").param("other", "gamma").param("min", "1"))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.data[0].name").value("gamma"));
	}

	@Test
	public void sqlPagesAndCountsTheWholeQuery() throws Exception {
		// min 0 matches all three rows. pageIndex 1 with pageSize 2 skips two rows, leaving only
		// gamma, while total still counts all 3.
		mvc.perform(data("sql", "list").param("min", "0").param("parameter", "{\"pageIndex\":1,\"pageSize\":2}"))
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.data.length()").value(1))
				.andExpect(jsonPath("$.data[0].name").value("gamma"));
	}

	@Test
	public void sqlTreeGivesEachRowItsParent() throws Exception {
		// Ids nest by prefix, so 001001 and 001002 expect parent 001. The top-level 001 and 002
		// expect parent 0.
		mvc.perform(data("sql", "tree"))
				.andExpect(jsonPath("$.data[0].pid").value("0"))
				.andExpect(jsonPath("$.data[1].pid").value("001"))
				.andExpect(jsonPath("$.data[2].pid").value("001"))
				.andExpect(jsonPath("$.data[3].pid").value("0"));
	}

	@Test
	public void sqlUpdateIsCommitted() throws Exception {
		// An insert is expected to answer code 0. The direct query then proves the row was
		// committed, and the list with min 6 reads it back through the endpoint.
		mvc.perform(data("sql", "add").param("id", "7").param("name", "delta")).andExpect(jsonPath("$.code").value(0));
		assertEquals("delta", query("select name from t_test_demo where id = 7").get(0).get("name"));
		mvc.perform(data("sql", "list").param("min", "6")).andExpect(jsonPath("$.data[0].name").value("delta"));
	}

	@Test
	public void javaMethodGetsParametersByNameTheRequestAndTheUser() throws Exception {
		// The expected text, action and user fields show that the method received the name
		// parameter and the action name, and that with no logged-in user it reported none.
		mvc.perform(data("bean", "greet").param("name", "ann"))
				.andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.data[0].text").value("hello ann"))
				.andExpect(jsonPath("$.data[0].action").value("greet"))
				.andExpect(jsonPath("$.data[0].user").value("none"));
	}

	@Test
	public void javaBusExceptionAnswersItsMessage() throws Exception {
		// A bus exception is expected to give code -1 and its own message, with the customer
		// parameter 42 inside it.
		mvc.perform(data("bean", "fail").param("customer", "42"))
				.andExpect(jsonPath("$.code").value(-1))
				.andExpect(jsonPath("$.msg").value("customer 42 not found"));
	}

	@Test
	public void dictJavaAnswersDataAndFillsAListboxInThePage() throws Exception {
		// The dict action is expected to answer with msg dict and with female as the second entry.
		mvc.perform(data("bean", "dict"))
				.andExpect(jsonPath("$.msg").value("dict"))
				.andExpect(jsonPath("$.data[1].text").value("female"));
		// The same dictionary must also be rendered into the page as the box1_dictData variable
		// and referenced from the widget's dictClass option.
		mvc.perform(get("/view").param("path", "test/data"))
				.andExpect(content().string(containsString("var box1_dictData = {")))
				.andExpect(content().string(containsString("\"text\":\"male\"")))
				.andExpect(content().string(containsString("dictClass:'box1_dictData'")));
	}

	@Test
	public void procedureAnswersTheRowsOfItsResultSet() throws Exception {
		// min 1 is passed to the function, so ids 2 and 3 come back, beta first because the
		// function orders by id.
		mvc.perform(data("bean", "call").param("min", "1"))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.data[0].name").value("beta"));
	}

	@Test
	public void sharedDatasetsAnswerAndAreDeclaredInPages() throws Exception {
		// A dataset in config/datasets must answer its own request and also appear in another page
		// as a DataStore that points back at that path, dataset and action.
		mvc.perform(get("/data").param("path", "config/datasets").param("dataset", "share").param("action", "all"))
				.andExpect(jsonPath("$.total").value(3));
		mvc.perform(get("/view").param("path", "test/basic"))
				.andExpect(content().string(containsString("all= new kitui.DataStore({pagepath:'config/datasets',dataset:'share',action:'all'});")));
	}

	@Test
	public void datasourceNameRoutesTheActionAndUnknownNamesFallBackToDefault() throws Exception {
		// routedFixed names its data source as a constant, while routed takes it from the ds
		// parameter. Both must reach the single row in the routing schema.
		mvc.perform(data("sql", "routedFixed")).andExpect(jsonPath("$.data[0].name").value("routed"));
		mvc.perform(data("sql", "routed").param("ds", "routing")).andExpect(jsonPath("$.data[0].name").value("routed"));
		MultiDataSource dataSource = context.getBean(MultiDataSource.class);
		// Taken before the unknown names are tried, so that assertSame can show those lookups left
		// the default pool object in place.
		DataSource pool = dataSource.getDataSource("default");
		// Unknown names must fall back to the default source, whose first demo row is alpha. A
		// second unknown name checks that the fallback repeats.
		mvc.perform(data("sql", "routed").param("ds", "nowhere")).andExpect(jsonPath("$.data[0].name").value("alpha"));
		mvc.perform(data("sql", "routed").param("ds", "nowhere2")).andExpect(jsonPath("$.data[0].name").value("alpha"));
		assertSame(pool, dataSource.getDataSource("default"));
	}

	@Test
	public void jndiDataSourceIsLookedUpAndRemovedWithoutClosingIt() throws Exception {
		DataSource jndiSource = new DriverManagerDataSource("jdbc:postgresql://localhost:5432/titan", "titan", "titan");
		// emptyActivatedContextBuilder installs an in-memory JNDI context for the JVM, so a lookup
		// of jdbc/titan finds this object.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("jdbc/titan", jndiSource);
		mvc.perform(data("sql", "routed").param("ds", "jndi")).andExpect(jsonPath("$.data[0].name").value("alpha"));
		MultiDataSource dataSource = context.getBean(MultiDataSource.class);
		// The JNDI source must come back as the very same object, not a wrapper or a copy.
		assertSame(jndiSource, dataSource.getDataSource("jndi"));
		dataSource.removeDataSource("jndi");
		// After removal the source is still expected to answer, so removing an entry must not
		// close the JNDI object.
		mvc.perform(data("sql", "routed").param("ds", "jndi")).andExpect(jsonPath("$.data[0].name").value("alpha"));
	}

	@Test
	public void unknownPageDatasetOrActionAnswersMinusOne() throws Exception {
		// Each missing level must give code -1 and a message naming the page, then the dataset,
		// then the action that is missing.
		mvc.perform(get("/data").param("path", "test/nopage").param("dataset", "sql").param("action", "list"))
				.andExpect(jsonPath("$.code").value("-1"))
				.andExpect(jsonPath("$.msg").value("test/nopage页面中没有DATASET的配置"));
		mvc.perform(data("nodataset", "list"))
				.andExpect(jsonPath("$.code").value("-1"))
				.andExpect(jsonPath("$.msg").value("test/data页面中没有nodataset数据集的配置"));
		mvc.perform(data("sql", "noaction"))
				.andExpect(jsonPath("$.code").value("-1"))
				.andExpect(jsonPath("$.msg").value("test/data页面sql数据集中没有noaction动作的配置"));
	}
}
