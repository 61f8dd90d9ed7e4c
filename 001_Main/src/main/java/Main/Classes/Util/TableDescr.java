/*
 * Describes one table for the rest of the program: its database name, a display name, whether it
 * appears on the GUI, its field descriptors, optional initial rows, table actions, index fields,
 * and optionally the select/from/where parts of a composite query. Every constructor funnels into
 * init, which fills all fields at once and leaves the parts it is not given null. A non-empty
 * select part is what marks the description as a query rather than a plain table. Arrays passed in
 * are kept by reference, so later changes by the caller show through the getters.
 */
package Main.Classes.Util;

import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iTableActions;
import Main.Interfaces.iTableDescr;

public class TableDescr implements iTableDescr
{
	/**
	 * Label shown to users; init makes it fall back to the database table name when none is given.
	 */
	private String userFriendlyName;
    private String tableNameInDB;
    private boolean showOnGUI;
    private String compositeQuerySelect;
    private String compositeQueryFrom;
    private String compositeQueryWhere;
    /**
     * The array fields stay null when a constructor does not receive them; the getters return them
     * as they are, so callers must handle null.
     */
    private iFieldDescr[] fields = null;
    private String[] initialTestData = null;
    private iTableActions[] TableActionArray = null;
    private String[] indexFields = null;

    /**
     * Single place that assigns every field, so each constructor only chooses which arguments to
     * pass. A null or empty userFriendlyName is replaced by tableName, e.g. ("ORDERS", ..., "")
     * gets the label "ORDERS".
     */
    private void init(String tableName, boolean showOnGUI, String userFriendlyName,
            iFieldDescr[] flds, String[] tableData, String compositeQuerySelect,
            String compositeQueryFrom, String compositeQueryWhere,
            iTableActions[] ActionsArray, String[] indexFields)
    {
        setName(tableName);
        this.showOnGUI = showOnGUI;
        if (userFriendlyName != null && userFriendlyName.length() > 0)
            setUserFriendlyName(userFriendlyName);
        else
            setUserFriendlyName(tableName);

        setCompositeQuerySelect(compositeQuerySelect);
        setCompositeQueryFrom(compositeQueryFrom);
        setCompositeQueryWhere(compositeQueryWhere);
        fields = flds;
        initialTestData = tableData;
        TableActionArray = ActionsArray;
        this.indexFields = indexFields; 
    }


    /**
     * Only constructor that accepts composite query parts; the others pass null for them, so their
     * descriptions are not queries unless the setters are used later.
     */
    public TableDescr(String tableName, boolean showOnGUI, String userFriendlyName,
            iFieldDescr[] flds, String[] tableData, String compositeQuerySelect,
            String compositeQueryFrom, String compositeQueryWhere,
            iTableActions[] ActionsArray)
    {
        init(tableName, showOnGUI, userFriendlyName, flds, tableData,
                compositeQuerySelect, compositeQueryFrom, compositeQueryWhere,
                ActionsArray, null);
    }

    public TableDescr(String tableName, boolean showOnGUI, iFieldDescr[] flds, iTableActions[] ActionsArray)
    {
        init(tableName, showOnGUI, tableName, flds, null,
                null,
                null, null,
                ActionsArray, null);
    }
    public TableDescr(String tableName, boolean showOnGUI, iFieldDescr[] flds, String[] tableData, iTableActions[] ActionsArray)
    {
        init(tableName, showOnGUI, tableName, flds, tableData,
                null,
                null, null,
                ActionsArray, null);
    }
    
    public TableDescr(String tableName, boolean showOnGUI, String userFriendlyName,
            iFieldDescr[] flds, String[] tableData, iTableActions[] ActionsArray)
    { 
        init(tableName, showOnGUI, userFriendlyName, flds, tableData,
                null, null, null,
                ActionsArray, null);
    }
    
    /**
     * Only constructor that sets index fields; with the others getIndexFields returns null.
     */
    public TableDescr(String tableName, boolean showOnGUI, String userFriendlyName,
            iFieldDescr[] flds, String[] tableData, iTableActions[] ActionsArray, String[] indexFields)
    {
        init(tableName, showOnGUI, userFriendlyName, flds, tableData,
                null, null, null,
                ActionsArray, indexFields);
    }

    public String getName()
    {
        return tableNameInDB;
    }
    public void setName(String n)
    {
        tableNameInDB = n;
    }
    public iFieldDescr[] getFields() {
        return fields;
    }

    @Override
    public String[] getData() {
        return initialTestData;
    }

    public iTableActions[] getTableActionArray(){
        return TableActionArray;
    }

	public String getUserFriendlyName() {
		return userFriendlyName;
	}
	
	public void setUserFriendlyName(String userFriendlyName) {
		this.userFriendlyName = userFriendlyName;
	}

	public String getCompositeQuerySelect() {
		return compositeQuerySelect;
	}

	public void setCompositeQuerySelect(String compositeQuerySelect) {
		this.compositeQuerySelect = compositeQuerySelect;
	}

	public String getCompositeQueryFrom() {
		return compositeQueryFrom;
	}

	public void setCompositeQueryFrom(String compositeQueryFrom) {
		this.compositeQueryFrom = compositeQueryFrom;
	}

	public String getCompositeQueryWhere() {
		return compositeQueryWhere;
	}

	public void setCompositeQueryWhere(String compositeQueryWhere) {
		this.compositeQueryWhere = compositeQueryWhere;
	}
	
	/**
	 * Only the select part decides this; from and where may be null without changing the result,
	 * and an empty select counts as not a query.
	 */
	public boolean isAQuery(){
		return compositeQuerySelect != null && !compositeQuerySelect.isEmpty();
	}

    /**
     * @return the showOnGUI
     */
    public boolean isShowOnGUI()
    {
        return showOnGUI;
    }

    @Override
    public void setShowOnGUI(boolean showOnGUI)
    {
        this.showOnGUI = showOnGUI;
    }


	@Override
	public String[] getIndexFields() {
		return indexFields;
	}
	/**
	 * Replaces the descriptor array as a whole; the previous array is not merged.
	 */
	@Override
	public void setFields(iFieldDescr[] fieldDescrs) {
		this.fields = fieldDescrs;
	}
}
