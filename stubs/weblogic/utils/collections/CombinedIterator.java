/*
 * Stand-in for WebLogic Server's weblogic.utils.collections.CombinedIterator. WebLogic was the
 * host the code was written for; it is not rebuilt here (TomEE hosts the program) and no package
 * registry serves it. ICSAuthenticatorMBeanImpl.Helper returns the children of a bean through it.
 */
package weblogic.utils.collections;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of several iterators, one iterator after the other.
 */
public class CombinedIterator implements Iterator
{
	private List iterators;
	private int nCurrent = 0;
	private Iterator lastIterator = null;

	/**
	 * @param iterators the Iterators to combine, in order
	 */
	public CombinedIterator(List iterators)
	{
		this.iterators = iterators;
	}

	public boolean hasNext()
	{
		while (nCurrent < iterators.size())
		{
			if (((Iterator) iterators.get(nCurrent)).hasNext())
			{
				return true;
			}
			nCurrent++;
		}
		return false;
	}

	public Object next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}
		lastIterator = (Iterator) iterators.get(nCurrent);
		return lastIterator.next();
	}

	/**
	 * Removes the last element returned, from the iterator it came from.
	 */
	public void remove()
	{
		if (lastIterator == null)
		{
			throw new IllegalStateException();
		}
		lastIterator.remove();
	}
}
