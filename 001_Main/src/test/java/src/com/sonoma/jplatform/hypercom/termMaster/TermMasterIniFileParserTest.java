/*
 * Writes a TMMASTER.INI with five data source lines into a temporary folder and reads it with
 * TermMasterIniFileParser. readDatabases(true) returns the enabled sources and
 * readDatabases(false) the disabled ones. Each line gives a defs path, name, driver, data path and
 * enabled flag, plus optional DSN_STRING and Multiapplication settings.
 */
package src.com.sonoma.jplatform.hypercom.termMaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data sources of a TMMASTER.INI made for the run.
 */
class TermMasterIniFileParserTest {

	@TempDir
	Path dir;

	@Test
	void readsEnabledAndDisabledSources() throws Exception {
		Path ini = dir.resolve("TMMASTER.INI");
		// Lines end in CRLF; the SQLDB line writes "Enabled" with a capital letter and still
		// counts as enabled below, so the flag is read regardless of case.
		Files.writeString(ini, "[Data Sources]\r\nData Source Count=4\r\n\r\n"
				+ "DEFS_PATH=C:\\TM\\DEFS;TMDB;Hypercom DBF Driver;C:\\TM\\DATA;enabled;Multiapplication=1\r\n"
				+ "DEFS_PATH=C:\\TM\\DEFS2;SQLDB;SQL Server;C:\\TM\\SQL;Enabled;DSN_STRING=DSN=TMSQL\\0SERVER=dbhost\\0UID=tmuser\\0DATABASE=tmdb;Multiapplication=0\r\n"
				+ "DEFS_PATH=C:\\TM\\DEFS3;ADSN;SQL Server;C:\\TM\\SQL3;enabled;DSN_STRING=DSN=OnlyDsn\r\n"
				+ "DEFS_PATH=C:\\TM\\OLD;OLDDB;Hypercom DBF Driver;C:\\TM\\OLD;disabled\r\n"
				+ "DEFS_PATH=C:\\TM\\BAD;NODSN;SQL Server;C:\\TM\\BAD;enabled\r\n");
		TermMasterIniFileParser parser = new TermMasterIniFileParser(ini.toString());

		ArrayList<tmSingleDbFromIniFile> on = parser.readDatabases(true);
		// Three of the four enabled lines come back; NODSN, the enabled SQL Server line with no
		// DSN_STRING, appears in neither list.
		assertEquals(3, on.size());
		// Results come in name order, ADSN, SQLDB, TMDB, not in file order.
		assertEquals("ADSN", on.get(0).getDbName());
		// With only DSN= in its DSN_STRING, that value serves as the server name.
		assertEquals("OnlyDsn", on.get(0).getServerName());
		tmSingleDbFromIniFile sql = on.get(1);
		assertEquals("SQLDB", sql.getDbName());
		// SERVER, UID and DATABASE come from the DSN_STRING parts, split at the literal
		// backslash-zero sequences.
		assertEquals("dbhost", sql.getServerName());
		assertEquals("tmuser", sql.getUID());
		assertEquals("tmdb", sql.getServerDbName());
		assertEquals("SQL", sql.getTypeString());
		tmSingleDbFromIniFile dbf = on.get(2);
		assertEquals("TMDB", dbf.getDbName());
		// The DBF driver line counts as legacy, and Multiapplication=1 marks it as
		// multi-application.
		assertTrue(dbf.isLegacy());
		assertTrue(dbf.isMultiApplication());
		assertEquals("C:\\TM\\DEFS", dbf.getDefsPath());

		ArrayList<tmSingleDbFromIniFile> off = parser.readDatabases(false);
		assertEquals(1, off.size());
		assertEquals("OLDDB", off.get(0).getDbName());
		assertFalse(off.get(0).isEnabled());
	}
}
