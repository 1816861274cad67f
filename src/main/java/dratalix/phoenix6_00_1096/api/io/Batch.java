package dratalix.phoenix6_00_1096.api.io;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.IndexMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;

/**
 * Contains a set of columns and rows for data movement.
 */
public class Batch
{
   static String footprint="$Revision$";
   /**
    * Row operation kinds.
    */
   public static final int INSERT=1,DELETE=2,UPDATE=3,FETCH=4,SCROLL=5;

   public final int                tableId;
   public final TableMeta          table;
   public final ColumnMetadata[]     columns;
   public final IndexMetadata      index;
   public final ColumnMetadata      keyColumn;
   public final Object[][]      rows;
   public final Object[][]      keyRows;
   public final int[]           keyIndexes;
   public final ColumnMetadata[]     keyColumns;
   private ArrayList<RowError>  errors;
   private int                  current,
                                rowOffset;
   
   /**
    * Constructs a new batch of the configured size.
    * 
    * @param tableId A internal id for the table.
    * @param table The table to operate on.
    * @param columns The columns being used to operate on.
    * @param index The index being used positional updates.
    * @param keyColumn The keyed column if applicable.
    * @param rowCount The number of rows to use.
    */
   public Batch(int tableId, TableMeta table, ColumnMetadata[] columns,
      IndexMetadata index, ColumnMetadata keyColumn, int rowCount)
   {
      this.tableId=tableId;
      this.table=table;
      this.columns=columns;
      this.index=index;
      this.keyColumn=keyColumn;
      // Rows are filled in order by the add methods. Adding more than rowCount rows throws
      // ArrayIndexOutOfBoundsException.
      rows=new Object[rowCount][];
      keyRows=new Object[rowCount][];
      // table must not be null. keyIndexes[i] holds the column index of key column i.
      keyColumns=table.getKeyColumns();
      keyIndexes=new int[keyColumns.length];
      for(int i=0;i<keyIndexes.length;++i)
         keyIndexes[i]=keyColumns[i].getIndex();
   }
   
   /**
    * Splits this batch into smaller batches.
    * 
    * @param size The size to split to.
    * @return A number of batches.
    */
   public Batch[] split(int size)
   {
      // size must be above 0. For example, with 10 rows and size 4, parts is 3, holding 4, 4 and 2
      // rows.
      int count=rows.length, parts=count/size;
      if(count%size>0) ++parts;
      Batch[] split=new Batch[parts];
      if(parts==1) split[0]=this;
      int req;
      int remaining=count;
      int offset=0;
      for(int i=0;i<parts;++i)
      {
         req=(remaining>size?size:remaining);
         Batch batch=new Batch(tableId,table,columns,index,keyColumn,req);
         batch.setRowOffset(i);
         // The parts point to the same row arrays as this batch. The rows are not copied.
         for(int j=0;j<req;++j)
         {
            batch.rows[j]=rows[offset+j];
            batch.keyRows[j]=keyRows[offset+j];
         }
         split[i]=batch;
         remaining-=req; offset+=req;
      }
      return split;
   }
   
   public void setRowOffset(int off)
   {
      rowOffset=off;
   }
   
   public int getRowOffset()
   {
      return rowOffset;
   }
   
   public void addError(RowError x)
   {
      if(errors==null)  errors=new ArrayList<RowError>();
      errors.add(x);
   }
   
   public int getErrorCount()
   {
      if(errors==null) return 0;
      return errors.size();
   }
   
   /**
    * Only valid for i below getErrorCount(). It fails when no error was ever added.
    */
   public RowError getError(int i)
   {
      return errors.get(i);
   }

   /**
    * Converts a full-width row into this batch's column order. For example, with column indexes 3
    * and 0, the result is {row[3], row[0]}.
    */
   public void addMappedRow(Object[] row)
   {
      int len=columns.length; Object[] dest=new Object[len];
      for(int j,i=0;i<len;++i)
      { j=columns[i].getIndex();
        dest[i]=row[j];
      }
      rows[current++]=dest;
   }
   
   public void addUpdatedRow(Object[] parms, Object[] row)
   {
      Object[] newRow=new Object[columns.length];
      Object[] keyRow=new Object[this.keyColumns.length];
      for(int i=0;i<keyColumns.length;++i)
         keyRow[i]=newRow[i]=parms[keyColumns[i].getSequence()];
      for(int i=0;i<columns.length;++i)
         newRow[i]=row[columns[i].getIndex()];
      // keyRows and rows share one position, so the key row and the data row of an update stay
      // paired.
      keyRows[this.current]=keyRow;
      rows[this.current++]=newRow;
   }

   /**
    * The row is stored as given. It must already be in this batch's column order.
    */
   public void addRawRow(Object[] row)
   { rows[current++]=row;
   }
   
   /**
    * Adds a row at the current index to this set.
    * 
    * @param row An object array where values are in the proper offsets for the
    *           configured columns in this set.
    */
   public void addRow(Object[] row)
   {
      rows[current++]=row;
   }
}
