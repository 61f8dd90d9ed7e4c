/*
 * Describes a logical column: each constructor delegates to FieldDescrInt and then sets dataType
 * to 9. getFieldCreationStr picks the boolean type name for each connector.
 */
package Main.Classes.Util;

/**
 * дл€ логических полей
 */
public class FieldDescrBoolean extends FieldDescrInt {
  public FieldDescrBoolean(String sName, String sUserFriendlyName) {
    super(sName, sUserFriendlyName);
    dataType = 9;
  }
  /**
   * Forms without nMaxLen pass length 0; the length plays no part in the column definition below.
   */
  public FieldDescrBoolean(String sName, String sUserFriendlyName, int nVisible) {
    super(sName, 0, sUserFriendlyName, nVisible);
    dataType = 9;
  }
  public FieldDescrBoolean(String sName, String sUserFriendlyName, int nVisible, boolean aIsPrimaryKey) {
    super(sName, 0, sUserFriendlyName, nVisible, aIsPrimaryKey);
    dataType = 9;
  }
  public FieldDescrBoolean(String sName, int nMaxLen, String sUserFriendlyName) {
    super(sName, nMaxLen, sUserFriendlyName, 1);
    dataType = 9;
}
public FieldDescrBoolean(String sName, int nMaxLen, String sUserFriendlyName, int nVisible) {
    super(sName, nMaxLen, sUserFriendlyName, nVisible);
    dataType = 9;
}
 public FieldDescrBoolean(String sName, int nMaxLen, String sUserFriendlyName, int nVisible,boolean aIsPrimaryKey) {
  super(sName, nMaxLen, sUserFriendlyName, nVisible,aIsPrimaryKey);
  dataType = 9;
}
@Override
  public String getFieldCreationStr(String aConnectorType) {
         String result = this.getName();

        // Only MSSQL, matched case-insensitively, gets BIT. Every other connector, including
        // unknown names, gets BOOL, so a field named flag becomes flag BOOL.
        if (aConnectorType.compareToIgnoreCase("MSSQL")==0)
           result+=" BIT";
         else
            result+=" BOOL";

  return result;
  }
 
}
