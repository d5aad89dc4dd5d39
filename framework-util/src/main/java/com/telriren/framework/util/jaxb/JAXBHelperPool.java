/*
 * Keeps a first-in, first-out list of idle objects for each class behind two locks: the map lock
 * guards finding or creating a class's list, and the list's own lock guards taking from it or
 * adding to it.
 */
package com.telriren.framework.util.jaxb;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Thread-safe pools of reusable objects, kept per class.
 */
class JAXBHelperPool
{

    /**
     * Maps each class to its LinkedList; a list is created on first use and never removed.
     */
    private HashMap _map = new HashMap();


    public Object removePooledObject( Class jaxbClass )
    {
        Object pooledObj = null;
        List pool = null;
        synchronized ( _map )
        {
            pool = (List) _map.get( jaxbClass );
            if ( pool == null )
            {
                pool = new LinkedList();
                _map.put( jaxbClass, pool );
            }
        }
        synchronized ( pool )
        {
            // Returns null when the list is empty, and the caller then builds a new object.
            if ( !pool.isEmpty() )
                pooledObj = pool.remove( 0 );
        }
        return pooledObj;
    }


    public void addPooledObject( Class jaxbClass, Object pooledObject )
    {
        List pool = null;
        synchronized ( _map )
        {
            pool = (List) _map.get( jaxbClass );
            if ( pool == null )
            {
                pool = new LinkedList();
                _map.put( jaxbClass, pool );
            }
        }
        synchronized ( pool )
        {
            // The list has no size limit.
            pool.add( pooledObject );
        }
    }

}
