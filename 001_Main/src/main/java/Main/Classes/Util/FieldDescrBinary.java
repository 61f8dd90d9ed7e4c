/*
 * Describes a binary column: every constructor delegates to FieldDescrInt and then sets dataType
 * to 10, replacing whatever the parent assigned.
 */
package Main.Classes.Util;

/**
 * дл€ бинарных полей (например, блоб)
 */
public class FieldDescrBinary extends FieldDescrInt {
  public FieldDescrBinary(String sName, String sUserFriendlyName) {
    super(sName, sUserFriendlyName);
    dataType = 10;
  }
  /**
   * Forms without nMaxLen pass a length of 0 to the parent; the two-argument form leaves the
   * length to FieldDescrInt.
   */
  public FieldDescrBinary(String sName, String sUserFriendlyName, int nVisible) {
    super(sName, 0, sUserFriendlyName, nVisible);
    dataType = 10;
  }
  public FieldDescrBinary(String sName, String sUserFriendlyName, int nVisible, boolean aIsPrimaryKey) {
    super(sName, 0, sUserFriendlyName, nVisible, aIsPrimaryKey);
    dataType = 10;
  }
  public FieldDescrBinary(String sName, int nMaxLen, String sUserFriendlyName) {
    super(sName, nMaxLen, sUserFriendlyName, 1);
    dataType = 10;
}
public FieldDescrBinary(String sName, int nMaxLen, String sUserFriendlyName, int nVisible) {
    super(sName, nMaxLen, sUserFriendlyName, nVisible);
    dataType = 10;
}
 public FieldDescrBinary(String sName, int nMaxLen, String sUserFriendlyName, int nVisible,boolean aIsPrimaryKey) {
  super(sName, nMaxLen, sUserFriendlyName, nVisible,aIsPrimaryKey);
  dataType = 10;
}
/**
 * Ignores aConnectorType and always emits varbinary with the stored length, so a field named img
 * with length 0 yields img varbinary(0).
 */
@Override
  public String getFieldCreationStr(String aConnectorType) {
    String result = this.getName();
    result += " varbinary(" + this.getLength() + ")";
    return result;
  }
}
