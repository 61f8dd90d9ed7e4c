/*
 * Holds a fixed three-part version number in a lazily created singleton and renders it three ways:
 * a dotted string prefixed with WEB, a string of zero-padded two-digit parts, and a parser
 * protocol label chosen from the major part alone.
 */
package com.solsaza.ecr2eftweb.versioner;

public class VersionManager {

	private static VersionManager instance;
	private int majorVer = 6;//int val
	private int intermidiateVer = 3;//int val
	private int minorVer = 0;//int val
	
	private VersionManager()
	{
	}
	public static VersionManager getInstance()
	{
		if (instance == null)
		{
			instance = new VersionManager();
		}
		return instance;
	}

	public String getSoftwareVersion()
	{
		StringBuilder sv = new StringBuilder();
		sv.append("WEB");
		sv.append(majorVer);
		sv.append('.');
		sv.append(intermidiateVer);
		sv.append('.');
		sv.append(minorVer);
		return sv.toString();
	}

	public String getProtocolVersion()
	{
		StringBuilder pv = new StringBuilder();
		// With parts 6, 3 and 0 this yields "060300". A part above 99 makes the string longer than
		// six digits.
		pv.append(to2digitsStrVer(majorVer));
		pv.append(to2digitsStrVer(intermidiateVer));
		pv.append(to2digitsStrVer(minorVer));
		return pv.toString();
	}

	public String getInternalParserProtocolVersion()
	{
		// Thresholds are checked from the highest down. A major of 6 or more gives "6.0", exactly
		// 5 gives "3.0", and anything lower gives "1.20".
		if (majorVer >= 6){
			return "6.0";
		} else if (majorVer >= 5) {
			return "3.0";
		} else {
			return "1.20";
		}
	}

	private String to2digitsStrVer(int val)
	{
		return (String.format("%02d", val));
	}
}
