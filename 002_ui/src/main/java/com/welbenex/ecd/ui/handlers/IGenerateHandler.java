package com.welbenex.ecd.ui.handlers;

/**
 * Options shared by the handlers that generate database scripts.
 * 
 * IGenerateHandler Interface
 *
 */
public interface IGenerateHandler {
	/**
	 * GenerateVDBViewHandler passes this value to Database.valueOf, so it must hold an exact
	 * constant name.
	 */
	public abstract String getDbms();

	public abstract void setDbms(String dbms);

	public abstract boolean isUseVarchar();

	public abstract void setUseVarchar(boolean useVarchar);

	public abstract String getTableName();

	public abstract void setTableName(String tblName);

}
