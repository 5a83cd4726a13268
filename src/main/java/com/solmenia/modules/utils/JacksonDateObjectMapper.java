/*
 * ObjectMapper that writes dates as yyyy-MM-dd HH:mm:ss text. Setting a DateFormat on Jackson's
 * ObjectMapper also switches off numeric timestamps.
 */
package com.solmenia.modules.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

/**
 * 日期输出为yyyy-MM-dd HH:mm:ss的ObjectMapper
 */
public class JacksonDateObjectMapper extends ObjectMapper {
	private static final long serialVersionUID = 1L;

	public JacksonDateObjectMapper() {
		setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}
}
