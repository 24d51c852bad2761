/*
 * Contract for a list read in pages, with total size.
 */
package com.selravia.ics.util.paging;

import java.util.List;

public interface IPagedList {

	int getSize() throws Exception;
	
	List getElementsNextPage() throws Exception;
	
	int getPageSize();
	
}
