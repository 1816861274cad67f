package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Counts rows against a limit. A limit of 0 means no limit.
 */
public class Throttle
{
   static String footprint="$Revision$";
   private static int totalCount;
   int limit=Integer.MAX_VALUE,count,batchSize=2;
   
   public void setLimit(int n)
   { if(n==0) n=Integer.MAX_VALUE;
     limit=n;
     count=0;
   }
   
   /**
    * Increment count by one check against limit.
    * @throws SqlException
    */
   public void increment() throws SqlException
   { if(++count>limit)
        throw ErrorFactory.createError(9088);
     ++totalCount;
   }
   
   /**
    * Validates that the specified count is available within the throttle
    * limit.
    * 
    * @param addValue The number to check against the throttle limit.
    * @throws SqlException If the specified count is not plausible within
    *           available throttle limit.
    */
   public void checkCapacity(int addValue) throws SqlException
   {
      // Checks only and does not change count. For example, with limit 100, count 95 and addValue
      // 6, the sum 101 fails.
      if(count+addValue>limit)
        throw ErrorFactory.createError(9088);
  }

   public void setBatchSize(int size)
   {
     batchSize=size;
   }

   public int getCount()
   {
     return count;
   }
   public void setCount(int value)
   {
     count=value;
   }
}
