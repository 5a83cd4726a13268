/*
 * Web tests for attachment upload, download and delete through /tt_upload, /tt_download and
 * /tt_delete.do. They cover database mode and disk mode and are checked against tt_file rows and
 * files in a temporary folder. The upload and download helpers send the storage mode, root and
 * subfolder as request parameters. resetUploadRoot empties the configured upload.path after each
 * test, so one test's root does not carry over to the next.
 */
package com.solmenia.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import com.solmenia.html.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockMultipartFile;

public class FileTransferTest extends WebTestSupport {
	/**
	 * Mixed Chinese and ASCII text in UTF-8, so a byte-exact round trip also shows the bytes were
	 * not re-encoded.
	 */
	private static final byte[] CONTENT = "第一行\nsecond line\n".getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void resetUploadRoot() {
		Application.getApplicationSettings().setProperty("upload.path", "");
	}

	private String upload(String name, String... params) throws Exception {
		// params must hold exactly three name/value pairs, or indexing it throws
		// ArrayIndexOutOfBoundsException. The response body is taken to be the new file's id.
		return mvc.perform(multipart("/tt_upload").file(new MockMultipartFile("Filedata", name, "text/plain", CONTENT))
				.param(params[0], params[1]).param(params[2], params[3]).param(params[4], params[5]))
				.andReturn().getResponse().getContentAsString();
	}

	private byte[] download(String id, String... params) throws Exception {
		// The header check shows that downname, not the stored id, is the name offered to the
		// browser.
		return mvc.perform(get("/tt_download").param("filename", id).param("downname", "notes.txt")
				.param(params[0], params[1]).param(params[2], params[3]).param(params[4], params[5]))
				.andExpect(header().string("Content-Disposition", "attachment;filename=notes.txt"))
				.andReturn().getResponse().getContentAsByteArray();
	}

	@Test
	public void databaseUploadDownloadAndDelete() throws Exception {
		String[] params = { "upload.type", "db", "upload.path", "", "upload.subpath", "" };
		String id = upload("notes.txt", params);
		assertEquals(1, query("select * from tt_file where id = ?", id).size());
		// In db mode, the row holds the bytes, and the download must return them unchanged before
		// the delete removes the row.
		assertArrayEquals(CONTENT, download(id, params));
		mvc.perform(get("/tt_delete.do").param("filename", id).param("upload.type", "db"));
		assertTrue(query("select * from tt_file where id = ?", id).isEmpty());
	}

	@Test
	public void diskUploadDownloadAndDelete() throws Exception {
		String root = folder.getRoot().getPath();
		// Here the configured root is the same folder the request names.
		Application.getApplicationSettings().setProperty("upload.path", root);
		String[] params = { "upload.type", "disk", "upload.path", root, "upload.subpath", "docs" };
		String id = upload("notes.txt", params);
		String path = (String) query("select file_path from tt_file where id = ?", id).get(0).get("file_path");
		File file = new File(root, path);
		// The stored path is relative to the root, sits under the docs subfolder and keeps the
		// .txt extension. Joining it to the root finds the written bytes.
		assertTrue(path.startsWith("docs/") && path.endsWith(".txt"));
		assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
		assertArrayEquals(CONTENT, download(id, params));
		// Deleting in disk mode must remove both the file and its row.
		mvc.perform(get("/tt_delete.do").param("filename", id).param("upload.type", "disk").param("upload.path", root));
		assertFalse(file.exists());
		assertTrue(query("select * from tt_file where id = ?", id).isEmpty());
	}

	@Test
	public void diskUploadStaysInTheUploadRootAndStoresNoServerPages() throws Exception {
		Application.getApplicationSettings().setProperty("upload.path", folder.newFolder("root").getPath());
		File other = folder.newFolder("other");
		// A request naming a folder other than the configured root must not write into that
		// folder.
		upload("notes.txt", "upload.type", "disk", "upload.path", other.getPath(), "upload.subpath", "docs");
		assertFalse(new File(other, "docs").exists());
		upload("page.JSP", "upload.type", "disk", "upload.path", "", "upload.subpath", "docs");
		// A .JSP name in upper case must also be refused. The root's docs folder is expected to
		// exist yet hold no file after both uploads.
		assertEquals(0, new File(folder.getRoot(), "root/docs").list().length);
	}
}
