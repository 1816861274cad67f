/*
 * Tracks BaseDependent objects through weak references, so registering a dependent does not keep
 * it from being garbage collected. add and remove first drop cleared references, but only after
 * markForPurge has set the flag. doClose, findByOwner and getOwners skip cleared references
 * without removing them. Every public method is synchronized, so the list and the flag are only
 * touched under the registry's lock.
 */
package dratalix.jdbcx.base6_00_000569;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class DependentRegistry
{
    private static String footprint = "$Revision: #1 $";

    private LinkedList dependents = new LinkedList();
    private boolean needsPurge;

    public DependentRegistry()
    {
    }

    /**
     * Purging is deferred: the next add or remove scans the list once, and then the flag is
     * cleared.
     */
    public synchronized void markForPurge()
    {
        needsPurge = true;
    }


    public synchronized void add(BaseDependent dependent)
    {
        purgeCleared();
        // A null dependent is ignored, though the pending purge has already run.
        if (dependent == null)
            return;
        WeakReference wrprm = new WeakReference(dependent);
        // Duplicates are not checked. Adding the same dependent twice creates two entries, remove
        // takes out only one, and doClose would reach it twice.
        dependents.add(wrprm);
    }


    public synchronized void remove(BaseDependent dependent)
    {
        Iterator iter;

        purgeCleared();
        iter = dependents.iterator();
        while (iter.hasNext())
        {
            WeakReference wrdnt = (WeakReference) iter.next();
            BaseDependent dnt = (BaseDependent) wrdnt.get();
            // Cleared references found before the match are removed even when no purge was
            // requested. The loop stops at the first identical entry, so later ones stay in the
            // list.
            if (dnt == null)
                iter.remove();
            else if (dnt == dependent)
            {
                iter.remove();
                break;
            }
        }
    }


    /**
     * Live dependents are closed in registration order. No entries are removed, so the list is
     * unchanged after the call.
     */
    public synchronized void doClose()
    {
        Iterator iter = dependents.iterator();
        while (iter.hasNext())
        {
            WeakReference wrdnt = (WeakReference) iter.next();
            BaseDependent dnt = (BaseDependent) wrdnt.get();
            if (dnt != null)
                dnt.doClose();
        }
    }


    public synchronized BaseDependent findByOwner(Object owner)
    {
        Iterator iter = dependents.iterator();
        while (iter.hasNext())
        {
            WeakReference wrdnt = (WeakReference) iter.next();
            BaseDependent dnt = (BaseDependent) wrdnt.get();
            // Owners are compared by identity, and the first live match in registration order is
            // returned. A null owner matches a dependent whose getOwner() returns null.
            if (dnt != null && dnt.getOwner() == owner)
                return dnt;
        }
        return null;
    }


    public synchronized LinkedList getOwners()
    {
        // A fresh list is returned, so callers can change it without affecting the registry. It
        // may hold null or repeated owners.
        LinkedList owners = new LinkedList();
        Iterator iter = dependents.iterator();
        while (iter.hasNext())
        {
            WeakReference wrdnt = (WeakReference) iter.next();
            BaseDependent dnt = (BaseDependent) wrdnt.get();
            if (dnt != null)
                owners.add(dnt.getOwner());
        }
        return owners;
    }


    // Drops references whose dependents have been garbage collected, if a purge was requested.
    private void purgeCleared()
    {
        if (needsPurge)
        {
            Iterator iter = dependents.iterator();
            while (iter.hasNext())
            {
                WeakReference wrdnt = (WeakReference) iter.next();
                BaseDependent dnt = (BaseDependent) wrdnt.get();
                if (dnt == null)
                    iter.remove();
            }
        }
        // The flag is reset after each call, so cleared references gathered later stay until
        // markForPurge is called again.
        needsPurge = false;
    }
}
