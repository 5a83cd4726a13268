/*
 * Checks that /reportlic answers an empty lic when no licence source exists. Once
 * config/print.license exists, it answers the entry named after this server's id. With
 * print.license.class set, it answers the value from that class, which wins while the file is
 * still present. After each test the file and the setting are removed so other tests see no
 * licence.
 */
package com.solmenia.test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.solmenia.html.Application;
import com.solmenia.html.utils.ServerDetector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.springframework.util.ClassUtils;

public class PrintLicenceTest extends WebTestSupport {
	/**
	 * The file lives in config beside the test classpath root, that is, under the root's parent
	 * directory.
	 */
	private final File licence = new File(new File(ClassUtils.getDefaultClassLoader().getResource("").getPath()).getParentFile(), "config/print.license");

	/** Named by the setting print.license.class. */
	public static class LicenceSource {
		public String getLicense() {
			return "FROM-CLASS";
		}
	}

	@After
	public void removeLicence() {
		licence.delete();
		Application.getApplicationSettings().remove("print.license.class");
	}

	@Test
	public void licenceComesFromTheFileForThisServerOrFromTheClass() throws Exception {
		mvc.perform(get("/reportlic")).andExpect(jsonPath("$.lic").value(""));
		licence.getParentFile().mkdirs();
		String server = ServerDetector.getServerId();
		// The file also holds an entry for another id, so LIC-42 can only come from the element
		// named after ServerDetector's id.
		Files.write(licence.toPath(), ("<license><other>X</other><" + server + ">LIC-42</" + server + "></license>").getBytes(StandardCharsets.UTF_8));
		mvc.perform(get("/reportlic")).andExpect(jsonPath("$.lic").value("LIC-42"));
		// The licence file still exists at this point, so FROM-CLASS shows the class setting
		// taking precedence.
		Application.getApplicationSettings().setProperty("print.license.class", LicenceSource.class.getName());
		mvc.perform(get("/reportlic")).andExpect(jsonPath("$.lic").value("FROM-CLASS"));
	}
}
