/*
 * Stand-in for one part of WebLogic's container-managed persistence, which the host (TomEE, whose
 * CMP engine runs on OpenJPA) does otherwise: creating an entity whose primary key is already
 * stored throws javax.ejb.DuplicateKeyException to the caller, as EJB 2.x describes, where
 * TomEE's engine would fail the insert and roll the caller's transaction back.
 * TGEventPublishDelegate relies on it to skip an event it has already published. The CMP container
 * of WEB-INF/resources.xml names this factory; it makes TomEE's own engine look the key up first.
 */
package standin;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EntityBean;

import org.apache.openejb.core.ThreadContext;
import org.apache.openejb.core.cmp.CmpEngine;
import org.apache.openejb.core.cmp.jpa.JpaCmpEngine;
import org.apache.openejb.core.cmp.jpa.JpaCmpEngineFactory;

public class DuplicateKeyCmpEngineFactory extends JpaCmpEngineFactory {

    /**
     * @return TomEE's CMP engine, refusing to create an entity under a key that is stored
     */
    public CmpEngine create() {
        return new JpaCmpEngine(getCmpCallback()) {
            public Object createBean(EntityBean bean, ThreadContext callContext) throws CreateException {
                Object primaryKey = callContext.getBeanContext().getKeyGenerator().getPrimaryKey(bean);
                if (loadBean(callContext, primaryKey) != null) {
                    throw new DuplicateKeyException(callContext.getBeanContext().getEjbName()
                                    + ": an entity with this primary key exists");
                }
                return super.createBean(bean, callContext);
            }
        };
    }
}
