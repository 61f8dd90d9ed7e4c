/*
 * Describes a VARCHAR-style column with dataType 5, set after FieldDescr assigns 1. It replaces
 * the parent's column definition with its own connector thresholds.
 */
package Main.Classes.Util;

/** 
 * аналог типа поля VARCHAR
 */
public class FieldDescrVarChar extends FieldDescr {
    public FieldDescrVarChar(String sName, int aNLen, String sUserFriendlyName) {
        super(sName, aNLen, sUserFriendlyName);
        dataType=5; 
    }
    public FieldDescrVarChar(String sName, int aNLen, String sUserFriendlyName,int aVisible) {
        super(sName,aNLen,sUserFriendlyName,aVisible);
        dataType=5; 
    }

    public String getFieldCreationStr(String aConnectorType) {
        String result = this.getName();
      // MYSQL maps lengths below 255 to CHAR, not VARCHAR, and larger ones to MEDIUMTEXT; 100
      // gives CHAR(100) and 255 gives MEDIUMTEXT.
      if (aConnectorType.compareToIgnoreCase("MYSQL") == 0) {
            if (length < 255) 
                return getName() + " CHAR(" + this.getLength() + ")";
             else
            return getName() + " MEDIUMTEXT";
           }
      else
       if (aConnectorType.compareToIgnoreCase("MSSQL") == 0) {
            // MSSQL uses NVARCHAR below 4000 and NTEXT from 4000 up.
            if (length < 4000) 
                return getName() + " NVARCHAR(" + length + ")";
             else
            return getName() + " NTEXT ";
           }
       else
        if (aConnectorType.compareToIgnoreCase("ORACLE") == 0) {
            if (this.getLength() < 2000) {
                result += " VARCHAR2(" + this.getLength() + ")";
            }
            else
                result += " CLOB";
        } else {
            // Unlisted connectors take VARCHAR at any length, with no large-text fallback.
            result += " VARCHAR(" + this.getLength() + ")";
        }
        return result;
        } 
}
