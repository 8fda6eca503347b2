/*
 * Records a schema error code together with the class and attribute it concerns, plus optional
 * Java and database type names, and appends each recorded value to the exception as a label-value
 * pair.
 */
package com.bralevo.trans;

import com.bralevo.fund.VException;

public class VSchemaException extends VException{
	String className;
	String attrName;
	String javaType;
	String dbType;
	public VSchemaException(int e, String aClassName, String anAttrName, String aJavaType, String aDbType){
		super(e);
		className = aClassName; append("class"); append(className);
		attrName = anAttrName; append("attribute_name"); append(attrName);
		// The Java and database types are optional; a null leaves the field null and appends
		// nothing for that pair.
		if (aJavaType != null){
			javaType = aJavaType; append("java_type"); append(javaType);
		}
		if (aDbType != null){
			dbType = aDbType; append("db_type"); append(dbType);
		}
		
	}
	public String getClassName() {
		return className;
	}
	public String getAttrName() {
		return attrName;
	}
	public String getJavaType() {
		return javaType;
	}
	public String getDbType() {
		return dbType;
	}

}
