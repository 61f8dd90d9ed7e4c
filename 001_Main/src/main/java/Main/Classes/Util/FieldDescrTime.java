/*
 * Describes a date/time column. Constructors reach BaseFieldDescr through FieldDescr with length
 * 0, then replace the dataType 1 set there with 2. getFieldCreationStr maps the connector to a
 * timestamp or character type.
 */
package Main.Classes.Util;

/**
 * дл€ дата/времени полей
 */
public class FieldDescrTime extends FieldDescr 
{
    public FieldDescrTime(String sName, String sUserFriendlyName) {
        super(sName, 0, sUserFriendlyName);
        dataType=2;
         
   }
     public FieldDescrTime(String sName,String sUserFriendlyName,int aVisible) {
        super(sName, 0, sUserFriendlyName,aVisible);
        dataType=2;
         
   }




    public String getFieldCreationStr(String aConnectorType) {
        String result = this.getName();
        // ORACLE gets TIMESTAMP(2), ODBC gets CHAR(20), TINISQL gets CHAR(14), and Derby,
        // PostGreSQL and Interbase get TIMESTAMP. Any other name, such as MYSQL, falls through to
        // DATETIME.
        if (aConnectorType.compareToIgnoreCase("ORACLE") == 0) {
            result += " TIMESTAMP(2)";
         }
        else
         if (aConnectorType.compareToIgnoreCase("ODBC") == 0) 
          result +=" CHAR(20)";
        else
         if (aConnectorType.compareToIgnoreCase("TINISQL") == 0) {
          result +=" CHAR(14)";   
        }else
       if (aConnectorType.compareToIgnoreCase("Derby") == 0) {
          result +=" TIMESTAMP";   

        } else
        if (aConnectorType.compareToIgnoreCase("PostGreSQL")==0)
           result+=" TIMESTAMP";
        else
        if (aConnectorType.compareToIgnoreCase("Interbase")==0)
           result+=" TIMESTAMP";
        else
            result += " DATETIME";
      
        
        return result;
    }

   

}
