/*
 * Declares the pair every typed element exposes: its DataType2 and its data, typed as T.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public interface TypedValue<T>
{ public DataType2 getType();
  public T getData();
}
