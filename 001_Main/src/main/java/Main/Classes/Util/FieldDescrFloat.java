/*
 * Describes a float column with dataType 6 and needQuotas false. getFieldCreationStr writes FLOAT
 * and, outside MSSQL and ORACLE, appends the stored length when it is nonzero.
 */
package Main.Classes.Util;

/**
 *  ласс дл€ float полей  
 */
public class FieldDescrFloat extends BaseFieldDescr 
{
    
    /**
     * Constructors without aNScale store length 0 and so produce bare FLOAT; those without
     * aVisible use visibility 1.
     */
    public FieldDescrFloat(String sName, String sUserFriendlyName) {
        super(sName, 0, sUserFriendlyName,1,false);
       dataType=6; 
   }
     public FieldDescrFloat(String sName, int aNScale,String sUserFriendlyName) {
        super(sName,aNScale,sUserFriendlyName,1,false);
       dataType=6; 
   }
     public FieldDescrFloat(String sName, int aNScale,String sUserFriendlyName,int aVisible) {
        super(sName,aNScale,sUserFriendlyName,aVisible,false);
       dataType=6; 
   }
     public FieldDescrFloat(String sName, String sUserFriendlyName,int aVisible) {
        super(sName, 0, sUserFriendlyName,aVisible,false);
       dataType=6; 
   }
    @Override
    public String getFieldCreationStr(String aConnectorType) {
        String res=getName();
         
        // MSSQL and ORACLE get FLOAT without a size even when a length is set, so length 24 still
        // yields price FLOAT.
        if (aConnectorType.compareToIgnoreCase("MSSQL")==0||aConnectorType.compareToIgnoreCase("ORACLE")==0)
         res+=" FLOAT"; 
        else
        {
         res+=" FLOAT";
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
