/*
 * Holds one data source parsed from the INI file, mostly as plain fields filled by
 * TermMasterIniFileParser. The dsn field keeps the raw DSN field text. getServerName, getUID and
 * getServerDbName read keys out of it through getDsnSubstring, which splits on a backslash
 * followed by zeros and then on '='. getMaString, getTypeString and getCompatStringArray render
 * the flags as the strings 1/0 and DBF/SQL.
 */
package src.com.sonoma.jplatform.hypercom.termMaster;

public class tmSingleDbFromIniFile {

	private String defsPath;
	private String dbName;
	private String dBasePath;
	private String dsn;
	private String driverName;
	private boolean enabled;
	private boolean multiApplication;
	/* when true: dbf-legacy; when false: SQL-modern */
	private boolean isLegacy;

	/**
	 * Not filled by TermMasterIniFileParser; these stay null until set through their setters.
	 */
	private String userName;
	private String password;
	public tmSingleDbFromIniFile() {}

	public String getdBasePath() {
		return dBasePath;
	}

	public void setdBasePath(String dBasePath) {
		this.dBasePath = dBasePath;
	}

	public String getDefsPath() {
		return defsPath;
	}

	public void setDefsPath(String defsPath) {
		this.defsPath = defsPath;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDsn() {
		return dsn;
	}

	public void setDsn(String dsn) {
		this.dsn = dsn;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean status) {
		this.enabled = status;
	}

	public boolean isMultiApplication() {
		return multiApplication;
	}

	public String getMaString() {
		if(multiApplication) return "1";
		else return "0";
	}

	public void setMultiApplication(boolean multiApplication) {
		this.multiApplication = multiApplication;
	}

	public boolean isLegacy() {
		return isLegacy;
	}

	public String getTypeString() {
		if(isLegacy) return "DBF";
		else return "SQL";
	}

	public void setLegacy(boolean isLegacy) {
		this.isLegacy = isLegacy;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

    /**
     * Returns the data source as a six-element string array
     */
	public String[]  getCompatStringArray(){
		//implies tm table format
		String[] ret = new String[6];
		// Slots 3 and 5 are always null, and slot 4 is the user name, which is null unless it was
		// set.
		ret[0] = getDbName();
		ret[1] = isMultiApplication()? "1" : "0";
		ret[2] = isLegacy() ? "DBF" : "SQL";
		ret[3] = null;
		ret[4] = getUserName();
		ret[5] = null;
		return ret;
	}

	//*****************************************************************************************

	public boolean hasDsn(){
		// True only for a non-null, non-empty dsn; the parser uses this check to reject SQL lines
		// without a DSN field.
		if(this.dsn == null) return false;
		// result will not be null
		if(this.dsn.length() ==0) return false;
		return true;
	} //hasDsn()

//*****************************************************************************************
	public String getServerName(){

		// An explicit SERVER key wins. Otherwise the text after the 15-character DSN_STRING=DSN=
		// prefix is used up to the next separator, so DSN_STRING=DSN=srv\0UID=sa gives srv.
		String ret = getDsnSubstring("SERVER");
		// DSN-only entry: the name after "DSN_STRING=DSN=".
		if(ret==null && hasDsn() && dsn.contains("DSN_STRING=DSN=")) ret = dsn.substring(dsn.indexOf("DSN_STRING=DSN=") + 15).split("\\\\0+")[0];
		return ret;

	} //getServerName()

//*****************************************************************************************
	public String getUID(){
		return getDsnSubstring("UID");
	}//getUID()

//*****************************************************************************************
	public String getServerDbName(){
		return getDsnSubstring("DATABASE");
	}//getServerDbName()

	private String getDsnSubstring(String key){
		if(dsn == null) return null;

		// Keys match case-sensitively and values end at the next '='. For
		// DSN_STRING=DSN=srv\0UID=sa\0DATABASE=shop, UID yields sa and DATABASE yields shop. A key
		// written with no value yields an empty string, and an absent key yields null.
		String[] divDB = dsn.split( "\\\\0+" );
		for(String part : divDB){
			String[] divPart = part.split(  "=+" );
			if(divPart[0].compareTo(key) == 0){
				return divPart.length > 1 ? divPart[1] : "";
			}
		}//for
		return null;
	} //getDsnSubstring()

//**********************************************************************
@Override
	public String toString() {
		// Calls the three DSN lookups, so the printed server fields follow the same parsing rules.
		return "dBasePath=" + dBasePath + ", dbName=" + dbName + ", defsPath=" + defsPath + ", driverName=" + driverName + ", dsn=" + dsn
				+ ", isLegacy=" + isLegacy + ", multiApplication=" + multiApplication + ", password=" + password
				+ ", isEnabled=" + enabled + ", userName=" + userName +
				", serverName=" + getServerName() +
				", serverDbName=" + getServerDbName() +
				", UID=" + getUID()
				;
	}//toString()

}// class tmSingleDbFromIniFile
