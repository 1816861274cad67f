/*
 * Registers the BigQuery driver with the base driver framework when the class is initialized, and
 * gives a command-line entry that passes its arguments to processArgs on a new instance.
 */
package dratalix.jdbc.googlebigquery;

import dratalix.jdbc.googlebigquery.adapter.GoogleBigQueryConfigTemplate;
import dratalix.jdbc.googlebigquery.adapter.GoogleBigQueryFactory;
import dratalix.jdbc.googlebigquery.adapter.GoogleBigQuerySessionTemplate;
import dratalix.phoenix6_00_1096.api.PhoenixDriver;

public class GoogleBigQueryDriver extends PhoenixDriver
{
  static {
    // Runs once, on class initialization: the name, a driver, the factory, the session template
    // and the config singleton go to register, and the last two arguments are null.
    register("GoogleBigQuery", 
      new GoogleBigQueryDriver(), 
      new GoogleBigQueryFactory(), 
      GoogleBigQuerySessionTemplate.defaultInstance, 
      GoogleBigQueryConfigTemplate.INSTANCE,
      null,
      null);
  }

  public static void main(String[] args)
  {
    new GoogleBigQueryDriver().processArgs(args);
  }
}
