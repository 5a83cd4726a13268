-- Stand-in, for PostgreSQL, of the Oracle stored procedures P_YSZX_QUERY and P_YSZX_PROCESS that
-- TrancodeService calls (stubs/, for the tests only). Each transaction code is registered in
-- YSZX_TRANCODE with its query, its totals query and its update, written as SQL that reads the
-- request XML as $1 (type xml). The procedures run the registered SQL on the request XML and answer
-- the total, the code, the message and the cursors; an unknown code, or registered SQL that fails,
-- answers code -1 and a message. The seven-argument P_YSZX_QUERY (a totals cursor more) is
-- P_YSZX_QUERY_HJ here, since PostgreSQL cannot overload on out arguments: the driver in
-- stubs/java calls it under that name.

CREATE TABLE IF NOT EXISTS YSZX_TRANCODE (
	TRANCODE VARCHAR(50) PRIMARY KEY,
	QUERY_SQL TEXT,
	HJ_SQL TEXT,
	PROCESS_SQL TEXT
);

-- The total is the count of the whole query: the query runs on the request XML without its pagecond.
CREATE OR REPLACE FUNCTION P_YSZX_QUERY(P_TRANCODE VARCHAR, P_XML TEXT, OUT P_TOTAL INTEGER,
		OUT P_CODE INTEGER, OUT P_MSG VARCHAR, OUT P_CURSOR REFCURSOR) AS $$
DECLARE
	T YSZX_TRANCODE%ROWTYPE;
BEGIN
	SELECT * INTO T FROM YSZX_TRANCODE WHERE TRANCODE = P_TRANCODE;
	IF T.QUERY_SQL IS NULL THEN
		P_CODE := -1;
		P_MSG := '交易码' || P_TRANCODE || '未定义';
		RETURN;
	END IF;
	EXECUTE 'SELECT COUNT(*) FROM (' || T.QUERY_SQL || ') T' INTO P_TOTAL
		USING REGEXP_REPLACE(P_XML, '<pagecond>.*</pagecond>', '')::XML;
	OPEN P_CURSOR FOR EXECUTE T.QUERY_SQL USING P_XML::XML;
	P_CODE := 1;
	P_MSG := '';
EXCEPTION WHEN OTHERS THEN
	P_CODE := -1;
	P_MSG := SQLERRM;
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION P_YSZX_QUERY_HJ(P_TRANCODE VARCHAR, P_XML TEXT, OUT P_TOTAL INTEGER,
		OUT P_CODE INTEGER, OUT P_MSG VARCHAR, OUT P_CURSOR REFCURSOR, OUT P_HJ_CURSOR REFCURSOR) AS $$
DECLARE
	T YSZX_TRANCODE%ROWTYPE;
BEGIN
	SELECT * INTO P_TOTAL, P_CODE, P_MSG, P_CURSOR FROM P_YSZX_QUERY(P_TRANCODE, P_XML);
	IF P_CODE < 0 THEN
		RETURN;
	END IF;
	SELECT * INTO T FROM YSZX_TRANCODE WHERE TRANCODE = P_TRANCODE;
	OPEN P_HJ_CURSOR FOR EXECUTE T.HJ_SQL USING P_XML::XML;
EXCEPTION WHEN OTHERS THEN
	P_CODE := -1;
	P_MSG := SQLERRM;
END;
$$ LANGUAGE plpgsql;

-- The code is the count of the rows that the update changed.
CREATE OR REPLACE FUNCTION P_YSZX_PROCESS(P_TRANCODE VARCHAR, P_XML TEXT, OUT P_CODE INTEGER, OUT P_MSG VARCHAR) AS $$
DECLARE
	T YSZX_TRANCODE%ROWTYPE;
BEGIN
	SELECT * INTO T FROM YSZX_TRANCODE WHERE TRANCODE = P_TRANCODE;
	IF T.PROCESS_SQL IS NULL THEN
		P_CODE := -1;
		P_MSG := '交易码' || P_TRANCODE || '未定义';
		RETURN;
	END IF;
	EXECUTE T.PROCESS_SQL USING P_XML::XML;
	GET DIAGNOSTICS P_CODE = ROW_COUNT;
	P_MSG := '';
EXCEPTION WHEN OTHERS THEN
	P_CODE := -1;
	P_MSG := SQLERRM;
END;
$$ LANGUAGE plpgsql;
