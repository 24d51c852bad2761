package com.selravia.ics.util.paging;

import java.util.Iterator;

public class ListForm {

	public ListForm() {
	}

	/**
	 * uses pagedList to get list of objects. returns Iterator
	 * over list
	 */
	public Iterator getModelsCurrentPage() throws Exception {
		try {
			// Fetches from pagedList on every call; currentPageNo is not passed, so the page
			// returned is whatever pagedList considers next.
			return pagedList.getElementsNextPage().iterator();
		} catch(Exception e) {
		    e.printStackTrace();
			// The original exception is rethrown after printing, so callers still see the failure.
			throw e;
		}
	}

	/**
	 * uses pagedList to retrieve total size of list
	 */
	public int getTotalSize() throws Exception {
		return pagedList.getSize();
	}

	public int getPageSize() {
		return pagedList.getPageSize();
	}

	/**
	 * calls getTotalSize() and calculates total number of pages
	 */
	public int getTotalNoOfPages() throws Exception{
		return getTotalNoOfPages(getTotalSize());
	}

	/**
	 * calculates total number of pages
	 */
	public int getTotalNoOfPages(int totalSize) throws Exception{
		int retVal;
		// Ceiling division: 25 records at page size 10 give 3 pages. A page size of 0 throws
		// ArithmeticException.
		retVal = (totalSize + getPageSize() - 1) / getPageSize();
		// An empty list still reports one page, so page 1 always stays valid.
		if ( retVal < 1 ) retVal = 1;
		return retVal;
	}

	/**
	 * returns the int array with [0] Total Size of
	 * record, and [1] Total Number of Pages
	 */
	public int[] getSizeAndTotalNoOfPages() throws Exception{
		int size = getTotalSize();
		int totalNoOfPages = getTotalNoOfPages(size);
		int retVal[] = new int[2];
		retVal[0] = size;
		retVal[1] = totalNoOfPages;
		return retVal;
	}	

	// 1 = first Page
	// 2 = second Page
	private int currentPageNo =1;
	
	public int getCurrentPageNo() {
		return currentPageNo;
	}
	public void setCurrentPageNo(int v)  throws Exception {
		int setVal;
		// Clamps into 1..total pages; each check asks pagedList for its size again.
		if ( v > getTotalNoOfPages() ){
			setVal = getTotalNoOfPages();
		} else if ( v < 1 ) {
			setVal = 1;
		} else {
			setVal = v;
		}
		currentPageNo = setVal;
	}

	



	public int getPreviousPageNumber() {
		return Math.max(getCurrentPageNo() - 1, 1);
	}

	public int getNextPageNumber() throws Exception{
		return Math.min(getCurrentPageNo() + 1, getTotalNoOfPages());
	}
	
	public int getCurrentPageFromRecord() throws Exception {
		int retVal = 0;
		if ( getTotalSize() > 0 ) {
			// One-based number of the first record shown, or 0 when empty: page 3 of size 10 gives
			// 21.
			retVal = getCurrentPageFromIndex() + 1;
		}
		return retVal;
	}

	public int getCurrentPageFromIndex() {
		return (getCurrentPageNo() - 1) * getPageSize();
	}

	public int getCurrentPageToIndex() throws Exception {
		// Exclusive end index, capped at the total so the last page stops early.
		return Math.min(getCurrentPageFromIndex() + getPageSize(), getTotalSize()); 
	}
	
    protected IPagedList pagedList;

	public IPagedList getPagedList() {
		return pagedList;
	}
	public void setPagedList(IPagedList v) {
		this.pagedList = v;
	}
	
    private String userAction = null;

	public String getUserAction()
	{
		return userAction;
	}
	public void setUserAction(String v)
	{
		this.userAction = v;
	}
	
	
	
}
