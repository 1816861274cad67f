package dratalix.phoenix6_00_1096.api.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.Marker;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.lib.ErrorQueue;

/**
 * Contains the connections that will be used in the current working context,
 * the active transaction and the current throttle.
 */
public class Adapter implements Marker
{static String footprint="$Revision$";
  /**
   * The list keeps the order of addField calls, which getFieldAt and fetchAt rely on. The map
   * keeps the last field added under each name.
   */
  private final ArrayList<AbstractConnection> fields=new ArrayList<AbstractConnection>();
  private final HashMap<String,AbstractConnection> fieldsByName=
     new HashMap<String,AbstractConnection>();
  private Throttle throttle=new Throttle();
  private SessionContext transaction;
  private final Logger log;
  
  ErrorQueue errors;
  
  /**
   * Constructs an Adapter and sets its corresponding logger.
   * 
   * @param id An id to add as the trailing portion of the logger name.
   */
  public Adapter(String id)
  { log=Logger.getLogger("datadirect.cloud.adapter."+id);
  }

  /**
   * Adds a field to this adapter under the specified table name.
   * 
   * @param conn The reader or writer associated with the field.
   * @param tableName The name to register the field under.
   */
  public void addField(AbstractConnection conn, String tableName)
  {
    fields.add(conn); fieldsByName.put(tableName,conn);
  }

  /**
   * Locates a field by name.
   * 
   * @param name The name to attempt to locate.
   * @return The resulting field or null if the field is not found.
   */
  public AbstractConnection getFieldByName(String name)
  { return fieldsByName.get(name);
  }

  /**
   * Returns the field with the result metadata name of the specified object.
   * 
   * @param name The name to check.
   * @return The field or null if it is not located.
   */
  public AbstractConnection findField(String name)
   { AbstractConnection field;
     int len=this.fields.size();
     for(int i=0;i<len;++i)
          if((field=fields.get(i)).resultMetadata.getName().equals(name))return field;
     return null;
   }
  /**
   * Returns the field registered using the appropriate schema name.
   * 
   * @param table The table corresponding with the field.
   * @return The field or null if not found.
   */
  public AbstractConnection getFieldFor(TableMeta table)
  { String name=table.getSchema().getName();
    return fieldsByName.get(name);
  }
  
  /**
   * @return The number of fields in this Adapter.
   */
  public int getFieldCount() { return fields.size(); }

  
  /**
   * Returns the log to use for the context.
   * 
   * @return The log of this adapter.
   */
  public Logger getLog() { return log; }

  /**
   * @param i The number of the field.
   * @return The field at the specified position in this Adapter.
   */
  public AbstractConnection getFieldAt(int i) { return fields.get(i);  }

  /**
   * Sets an active transaction. Errors collected so far are passed on to it.
   * 
   * @param transaction The transaction to set, or null to detach.
   */
  public void setTransaction(SessionContext transaction)
   { this.transaction=transaction;
     // The transaction is assigned first, so errors already recorded go on to it instead of back
     // into this adapter.
     if(transaction!=null)
     {
       SqlException[] ex=drainErrors();
       for(SqlException e : ex) reportError(e);
         
     }
   }
  
  /**
  * Returns the currently active transaction.
  * 
  * @return The active transaction or null if none is applied.
  */
 public SessionContext getTransaction()
 { return this.transaction;
 }
  

  /** @return The current context throttle. */
  public Throttle getThrottle() { return throttle; }

 
  public SqlException[] drainErrors()
  {
    // When nothing was ever recorded, this returns the shared empty array and creates no queue.
    if(errors==null) return SqlException.EMPTY_ARRAY;
    SqlException[] se=new SqlException[errors.size()];
    errors.toArray(se);
    errors.clear();
    return se;
  }
  

  
  /**
   * Set a limit for the throttle.
   * 
   * @param value The limit to set.
   */
  public void setThrottleLimit(int value)
   { throttle.setLimit(value);
   }
  
  /**
   * Set a batch size for the throttle.
   * 
   * @param value The batch size to set.
   */
  public void setBatchSize(int value)
{
    throttle.setBatchSize(value);
} 
  /**
   * Set throttle count value.
   * 
   * @param count The count to set.
   */
  public void setThrottleCount(int count)
  { throttle.setCount(count);
  }

  /**
   * @return The current throttle count.
   */
  public int getThrottleCount()
  { return throttle.getCount();
  }

  
  /**
   * Delegates to the first field.
   * 
   * @param value The value to pass on.
   * @return The result of the first field.
   * @throws SqlException
   */
  public int fetchAt(int value) throws SqlException
  { return getFieldAt(0).validateNonNegative(value);
  } 

  /**
   * Effectively removes the current throttle and sets a new one with the
   * specified values. This method should be paired with {@link #restoreThrottle(Object)}.
   * 
   * @param limit The new limit to set.
   * @param batchSize The new batchSize to set.
   * @return The previous throttle object to pass to
   * {@link #restoreThrottle(Object)}.
   */
  public Object swapThrottle(int limit, int batchSize)
  { Throttle old=throttle; throttle=new Throttle();
    throttle.setLimit(limit); throttle.setBatchSize(batchSize);
    return old;
  }
  
  /**
   * Restores a throttle object that was previously set using
   * {@link #swapThrottle(int, int)}.
   * 
   * @param old The old object to restore.
   */
  public void restoreThrottle(Object old)
  { this.throttle=(Throttle)old;
  }
  
  // Keeps at most ten recent errors, moving a repeated one to the end.
  public void recordError(ConversionException ce)
  {
    if(errors==null) errors=new ErrorQueue();
    else if(errors.size()>9) errors.removeFirst();
    // A repeated error is matched with equals and moved to the end, so it is stored only once and
    // counts as most recent.
    int at=errors.indexOf(ce);
    if(at>=0) errors.remove(at);
    errors.add(ce);
  }

  /**
   * Reports the exception to the transaction if one is active, otherwise
   * records it in this adapter.
   * 
   * @param ce The exception to set.
   */
  public void reportError(ConversionException ce)
  { if(transaction!=null) transaction.reportError(ce);
    else recordError(ce);
  }
}
