/*
 * Describes a text column of a table: each constructor forwards name, length, display name,
 * visibility and primary-key flag to BaseFieldDescr and sets dataType to 1. getFieldCreationStr
 * later turns the stored length into a column definition for one connector type. Subclasses in
 * this package reuse these constructors and then overwrite dataType.
 */
package Main.Classes.Util;

/**
 * базовый класс для описания полей таблицы
 */
public class FieldDescr extends BaseFieldDescr {
   /**
    * Visibility defaults to 1 and the primary-key flag to false.
    */
   public FieldDescr(String sName, int aNLen, String sUserFriendlyName) {
        super(sName, aNLen, sUserFriendlyName,1,false);
        dataType=1;       
   }
      public FieldDescr(String sName, int aNLen, String sUserFriendlyName,int aVisible) {
        super(sName,aNLen,sUserFriendlyName,aVisible,false);
        dataType=1;       
   }
   public FieldDescr(String sName, int aNLen, String sUserFriendlyName,int aVisible,boolean aIsPrimaryKey) {
        super(sName, aNLen, sUserFriendlyName,aVisible,aIsPrimaryKey);
        dataType=1;       
   }
   
    public String getFieldCreationStr(String aConnectorType) {
    // Connector names match case-insensitively, and a null connector throws NullPointerException.
    // Branches are tried in order, and the final block takes every unlisted name.
    if (aConnectorType.compareToIgnoreCase("MSAccess")==0)
      return getName()+" TEXT("+this.getLength()+")";
      
    else
    if (aConnectorType.compareToIgnoreCase("MYSQL")==0)
    {
      if (length<255)
       return getName()+" VARCHAR("+this.getLength()+ ")";
      else  
       return getName()+" MEDIUMTEXT";
      }else
    if (aConnectorType.compareToIgnoreCase("Derby")==0)
    {
      if (length<32000)
       return getName()+" VARCHAR("+length+ ")";
      else  
       return getName()+" CLOB("+length+")";
      }else  
    if (aConnectorType.compareToIgnoreCase("ORACLE")==0)
    {
       if (length<2000)
       return getName()+" VARCHAR2("+length+ ")";
       else  
       return getName()+" CLOB";  
    }else
    if (aConnectorType.compareToIgnoreCase("MSSQL")==0)
    {
       // Below 4000 both branches give NVARCHAR(length); from 4000 up the column becomes NTEXT.
       if (length<250)
       return getName()+" NVARCHAR("+length+")";
       else
         if(length<4000)  
          return getName()+" NVARCHAR("+length+")";
        else  
        return getName()+" NTEXT ";
           
        
    }else
    if (aConnectorType.compareToIgnoreCase("H2")==0)
    {
       if (length<200)
       return getName()+" VARCHAR("+length+ ")";
       else  
       return getName()+" CLOB("+length+")";  
    }else
    
    {
      // For unlisted connectors, length 200 gives CHAR(200) and 201 gives VARCHAR(201).
      if (length>200)
      return getName()+" VARCHAR("+length+")";
      else  
        return getName()+" CHAR("+length+")";
    }  
  }
  /**
   * Returns true, while the float and double descriptors return false.
   */
  public boolean needQuotas() 
    {
         return true;
    }
   
}
