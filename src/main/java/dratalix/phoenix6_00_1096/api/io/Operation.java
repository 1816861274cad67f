/*
 * Bases a row operation on one connection and an immutable Options record describing table,
 * columns, key index, mode, flags, uniqueness and count. Subclasses implement start, apply for a
 * Batch of rows, fetch that fills a RowError list, and size. The started flag is theirs to set,
 * and by default getIdentifier and getParameters return null.
 */
package dratalix.phoenix6_00_1096.api.io;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.IndexMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.SqlException;

abstract public class Operation
{
   static String footprint="$Revision$";
   /**
    * Indicates there is no index to use.
    */
   public static final int NO_INDEX=-1;
   
   static public class Options
   {
      public final TableMeta       metadataTable;
      public final ColumnMetadata[] columns;
      public final IndexMetadata   keyIndex;
      public final int              mode, flags;
      public final boolean          unique;
      public final int              count;
      public final ColumnMetadata   keyColumn;
      public final int              keyColumnIndex;
      
      public Options(TableMeta metadataTable, ColumnMetadata[] columns,
         IndexMetadata keyIndex, ColumnMetadata keyColumn, int mode, int flags,
         boolean unique, int count)
      {
         this.metadataTable=metadataTable;
         this.columns=columns;
         this.keyIndex=keyIndex;
         this.keyColumn=keyColumn;
         this.mode=mode;
         this.flags=flags;
         this.unique=unique;
         this.count=count;
         // for updates, remember the first column that has a sequence
         int kci=-1;
         // Scans in column order and keeps only the first match, so for column sequences -1, 2, 0
         // the index is 1. For modes other than Batch.UPDATE, or when no column has a non-negative
         // sequence, it stays -1.
         if(mode==Batch.UPDATE)
            for(int i=0;i<columns.length;++i)
            {
               if(columns[i].getSequence()>=0)
               {
                  kci=i;
                  break;
               }
            }
         this.keyColumnIndex=kci;
      }
   }
   
   public final Options options;
   
   protected final AbstractConnection fields;
   /**
    * Stays false unless a subclass sets it; isStarted only reports it.
    */
   protected boolean started;
   
   protected Operation(AbstractConnection field, Options options)
   {
      this.fields=field;
      this.options=options;
   }
   
   abstract public void start() throws SqlException;
   
   /**
    * Applies a batch of rows to this operation.
    * 
    * @param batch A batch of data using this operation's configuration.
    * @throws SqlException
    */
   abstract public void apply(Batch batch) throws SqlException;
   
   abstract public int fetch(int maxCount, ArrayList<RowError> errors) throws SqlException;
   
   abstract public int size();
   
   /**
    * @return null by default.
    */
   public String getIdentifier()
   {
      return null;
   }
   
   public boolean isStarted()
   {
      return started;
   }
   
   /**
    * @return null by default.
    */
   public Object[] getParameters()
   {
      return null;
   }
}
