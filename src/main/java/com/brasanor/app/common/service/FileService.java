/*
 * Stores attachments in table TT_FILE, either as bytes in FILE_DATA or as a relative disk path in
 * FILE_PATH, with each row keyed by a generated 32-character id. The two upload methods insert the
 * row and return that id. Download, path lookup and delete all take the same id, so callers must
 * keep it as the handle to the attachment.
 */
package com.brasanor.app.common.service;

import com.solmenia.modules.dao.DataBaseHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.springframework.stereotype.Service;
import org.springframework.util.FileCopyUtils;

/**
 * 附件服务：附件存入数据库表TT_FILE，或磁盘文件在TT_FILE中登记
 */
@Service
public class FileService {

	/**
	 * 文件内容存入数据库，返回记录id
	 */
	public String TT_UploadFileToDB(InputStream in, String filename) throws IOException {
		String id = newId();
		// The id is made before the insert so it can be returned to the caller without reading the
		// row back.
		DataBaseHelper.getJdbcTemplate().update("insert into TT_FILE (ID, FILE_NAME, FILE_DATA) values (?, ?, ?)", id, filename,
				FileCopyUtils.copyToByteArray(in));
		return id;
	}

	/**
	 * 登记上传根路径下的磁盘文件，返回记录id
	 */
	public String TT_WriteFileInfoToDB(String filename, String path) {
		String id = newId();
		DataBaseHelper.getJdbcTemplate().update("insert into TT_FILE (ID, FILE_NAME, FILE_PATH) values (?, ?, ?)", id, filename, path);
		return id;
	}

	public void TT_DownloadFileFromDB(String id, OutputStream out) throws IOException {
		// queryForObject needs exactly one row, so an unknown id throws an exception instead of
		// writing nothing.
		byte[] data = DataBaseHelper.getJdbcTemplate().queryForObject("select FILE_DATA from TT_FILE where ID = ?", byte[].class, id);
		out.write(data);
	}

	/**
	 * 文件在磁盘上的路径
	 */
	public String TT_GetFileInfoFromDB(String id, String rootpath) {
		String path = DataBaseHelper.getJdbcTemplate().queryForObject("select FILE_PATH from TT_FILE where ID = ?", String.class, id);
		// A null or empty root returns the stored path unchanged; otherwise the path is resolved
		// under the root, e.g. root /data with path docs/a.txt gives /data/docs/a.txt.
		return rootpath == null || rootpath.equals("") ? path : new File(rootpath, path).getPath();
	}

	public void TT_DeleteFileFromDB(String id) {
		DataBaseHelper.getJdbcTemplate().update("delete from TT_FILE where ID = ?", id);
	}

	private String newId() {
		// A random UUID, upper-cased with its four hyphens removed, which leaves 32 hex
		// characters.
		return UUID.randomUUID().toString().toUpperCase().replace("-", "");
	}
}
