/*
 * Describes a double-precision column with dataType 7 and needQuotas false. The second constructor
 * argument is stored as the length and is appended only for connectors outside MSSQL, ORACLE and
 * Interbase.
 */
package Main.Classes.Util;

/**
 *  ласс дл€ дабл полей  
 */
public class FieldDescrDouble extends BaseFieldDescr 
{
    
    public FieldDescrDouble(String sName, int aNScale,String sUserFriendlyName,int aVisible) {
        super(sName,aNScale,sUserFriendlyName,aVisible,false);
       dataType=7;
   }
    
     @Override
    public String getFieldCreationStr(String aConnectorType) {
        String res=getName();
      
        if (aConnectorType.compareToIgnoreCase("MSSQL")==0||aConnectorType.compareToIgnoreCase("ORACLE")==0||aConnectorType.compareToIgnoreCase("Interbase")==0)
         res+=" DOUBLE PRECISION"; 
        else
        {
         res+=" DOUBLE";
         // Length 0 gives plain DOUBLE; length 10 gives DOUBLE(10).
         if (this.length!=0)
         {
            res+="("+length+")";
         }
        }
        
        return res;
    }
    public boolean needQuotas() 
    {
         return false;
    }
}
