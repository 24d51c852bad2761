/*
 * Stand-in for WebLogic Server's weblogic.descriptor.BeanUpdateEvent. WebLogic was the host the
 * code was written for; it is not rebuilt here (TomEE hosts the program) and no package registry
 * serves it. ICSAuthenticatorMBeanImpl.Helper reads one in applyPropertyUpdate.
 */
package weblogic.descriptor;

/**
 * A proposed change of a descriptor bean: the bean as it is and the bean as proposed.
 */
public class BeanUpdateEvent
{
	private DescriptorBean sourceBean;
	private DescriptorBean proposedBean;

	public BeanUpdateEvent(DescriptorBean sourceBean, DescriptorBean proposedBean)
	{
		this.sourceBean = sourceBean;
		this.proposedBean = proposedBean;
	}

	/**
	 * @return the bean the change applies to
	 */
	public DescriptorBean getSourceBean()
	{
		return sourceBean;
	}

	/**
	 * @return the bean holding the proposed values
	 */
	public DescriptorBean getProposedBean()
	{
		return proposedBean;
	}

	/**
	 * The change of one property.
	 */
	public static class PropertyUpdate
	{
		private String sPropertyName;
		private int nUpdateType;
		private boolean bDerived;
		private boolean bUnset;

		/**
		 * @param sPropertyName the property changed
		 * @param nUpdateType the kind of change
		 * @param bDerived true when the change follows from another one
		 * @param bUnset true when the property goes back to its default
		 */
		public PropertyUpdate(String sPropertyName, int nUpdateType, boolean bDerived, boolean bUnset)
		{
			this.sPropertyName = sPropertyName;
			this.nUpdateType = nUpdateType;
			this.bDerived = bDerived;
			this.bUnset = bUnset;
		}

		public String getPropertyName()
		{
			return sPropertyName;
		}

		public int getUpdateType()
		{
			return nUpdateType;
		}

		public boolean isDerivedUpdate()
		{
			return bDerived;
		}

		public boolean isUnsetUpdate()
		{
			return bUnset;
		}
	}
}
