package com.selravia.ics.util;

import com.selravia.ics.j2ee.db.ICMetaDataTable;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class ICMetaDataHelper {
	
	public static void insertOrUpdateProperties(long lUserNo, long lLogNo,
			Properties propsAdditionalInfo) throws SQLException, Exception{
		ICMetaDataTable icMetaDataTbl = new ICMetaDataTable();
		Properties propsAdditionalInfoDB = icMetaDataTbl.select(lUserNo, lLogNo);
		Enumeration enumPropNames = propsAdditionalInfo.propertyNames();
		
		// Replace the stored properties if any passed property is not stored yet or differs
		while(enumPropNames.hasMoreElements())
		{
			String sPropName = (String)enumPropNames.nextElement();
			// The rewrite is triggered by a passed name that is not stored yet or whose value
			// differs from the stored one. A rewrite drops any stored names not passed.
			if(!propsAdditionalInfo.getProperty(sPropName).equals(propsAdditionalInfoDB.getProperty(sPropName)))
			{
				icMetaDataTbl.delete(lUserNo, lLogNo);
				icMetaDataTbl.insert(lUserNo, lLogNo, propsAdditionalInfo);
				// One rewrite stores the whole passed set, so the loop can stop.
				break;
			}
		}		
	}	

}
